/*
 * Base for one-shot video conversions run as an AsyncTask. onPreExecute() checks that the source
 * and destination paths are set and differ, then runs the subclass hook beforeConvert(); any
 * failure is reported as an error and the task is cancelled. doInBackground() runs the subclass's
 * convertInTask() off the calling thread and then reports one outcome: cancelled, error or
 * complete. The isFinished flag stops a second final callback once one has been sent, and an error
 * or a cancel deletes the destination file.
 */
package com.htc.trimslow.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.htc.trimslow.service.ErrorCode;

public abstract class BaseVideoConverter extends AsyncTask<Void, Void, Void> {

	public final String TAG = this.getClass().getSimpleName();

	// ======================basic information
	public static final String KEY_FRAME_DROP_RATIO = "KEY_FRAME_DROP_RATIO";
	public static final String KEY_GOOGLE_SLOW_MOTION_VIDEO = "KEY_GOOGLE_SLOW_MOTION_VIDEO";
	public static final String KEY_FILE_PATH = "KEY_FILE_PATH";
	/**
	 * The destination is read under the key string KEY_OUTPUT_TEMP_FILE_PATH, not under the
	 * constant's own name.
	 */
	public static final String KEY_OUTPUT_FILE_PATH = "KEY_OUTPUT_TEMP_FILE_PATH";
	public static final String KEY_ORI_FILE_PATH = "KEY_ORI_FILE_PATH";
	public static final String KEY_SOURCE_BITRATE = "KEY_SOURCE_BITRATE";
	
	public static final String KEY_VIDEO_SECTOR = "KEY_SECTORS";
	

	// ======================basic control variables
	// Set once onComplete(), onError() or onCanceled() has reported to the listener.
	private volatile boolean isFinished = false;
	
	/**
	 * The {@link ErrorCode} recorded by checkStorage().
	 */
	public volatile ErrorCode mError = ErrorCode.UNKNOWN_ERROR;
    protected volatile String mFilePath = null;
	protected volatile String mDstPath = null;
	public VideoConverterListener mListener = null;
	/**
	 * Holds the copied input bundle, which is also what postComplete() hands to the listener.
	 */
	public Bundle mBundle = null;
	private int mProgress = 0;
	
	private volatile boolean isComplete = false;

	protected volatile Context mAppContext;

	public BaseVideoConverter(Context appContext, Bundle input) {
		mAppContext = appContext.getApplicationContext();

		if (input != null ) {
			// Cloning means later puts on the caller's bundle are not seen here. A null input
			// leaves both paths null, and onPreExecute() then reports UNKNOWN_ERROR.
			mBundle = (Bundle) input.clone();
			mFilePath = mBundle.getString(KEY_FILE_PATH);
			mDstPath = mBundle.getString(KEY_OUTPUT_FILE_PATH);
		}
		
		Log.d(TAG, "srcPath: " + mFilePath + " dstPath:" + mDstPath);
	}
	
	/**
	 * Hook for subclasses to validate the input before the conversion starts.
	 */
	protected ErrorCode beforeConvert(Bundle inputArgs) {
		return ErrorCode.NO_ERROR;
	}
	
	private ErrorCode checkFilePath() {
		ErrorCode ret = ErrorCode.NO_ERROR;
		
		if (TextUtils.isEmpty(mFilePath)) {
			ret = ErrorCode.FILE_NOT_FOUND;
			ret.setErrorMsg(" Source filePath not found");
		} else if (TextUtils.isEmpty(mDstPath)) {
			ret = ErrorCode.FILE_NOT_FOUND;
			ret.setErrorMsg(" Output filePath not found");
		} else if (mFilePath.equals(mDstPath)) {
			ret = ErrorCode.CONFLICT_FILE_PATH;
			ret.setErrorMsg(" Source and Output filePath " + mFilePath + " is equal");
		}
		
		return ret;
	}
	
	public void cancel() {
		cancel(true);
		// If the task was never executed, no AsyncTask callback will run, so the cancel is
		// reported here. Should it execute later, onPreExecute() sees isCancelled() and the
		// isFinished flag blocks a second report.
		if (this.getStatus() == AsyncTask.Status.PENDING) {
			onCanceled();
		}
	}
	
	public boolean isFinished() {
		return isFinished;
	}
	
	protected void onError(ErrorCode error) {
		onError(error, error.getErrorMsg());
	}

	protected void onError(ErrorCode error, String detailMsg) {
		Log.w(TAG, "onError:  ," + error + " ," + detailMsg);
		// A cancelled task is reported as cancelled even when an error arrives.
		if (this.isCancelled()) {
			Log.d(TAG, "isCanceled in onError");
			onCanceled();
		} else if (mListener != null && !isFinished) {
			// With CONFLICT_FILE_PATH the destination is the source, so deleting it would remove
			// the input.
			if (error != ErrorCode.CONFLICT_FILE_PATH) {
				removeOutputFile();
			}
			isFinished = true;
			mListener.postError(mFilePath, error, detailMsg);
		}
	}
	
	public void onProgress(int progress) {
		// Values above 100 are clamped, so 150 becomes 100, and a value equal to the last one is
		// not posted again.
		int curProgress = Math.min(progress, 100);
		if (mProgress != curProgress) {
			Log.d(TAG, "onProgress: " + curProgress);
			mProgress = curProgress;
		
			if (this.isCancelled()) {
				Log.d(TAG, "isCanceled in onProgress");
			} else if (!isFinished && mListener != null) {
				mListener.postProgress(mFilePath, mProgress);
			}
		}
	}
	
	public int getProgress() {
		return mProgress;
	}
	
	protected void onComplete() {

		Log.i(TAG, "onComplete: " + mFilePath + " ,outputPath: "
				+ mDstPath);
		if(this.isCancelled()) {
			Log.d(TAG, "isCanceled in onComplete");
			onCanceled();
		} else if (mListener != null && !isFinished) {
			isFinished = true;
			mListener.postComplete(mFilePath, mBundle);
		}
	}
	
	protected void onPaused() { 
		Log.i(TAG, "onPaused: " + mFilePath);
		// Not guarded by isFinished, so a pause can still be posted after a final callback.
		if (mListener != null) {
			mListener.postPause(mFilePath);
		}
	}
	
	protected void onCanceled() {
		Log.i(TAG, "onCanceled: " + mFilePath);
		if (mListener != null && !isFinished) {
			removeOutputFile();
			isFinished = true;
			mListener.postCancel(mFilePath);
		}
	}

	private void removeOutputFile() {
        // delete the file if it exist. 
        try {
            FileUtils.deleteFile(mDstPath);
        } catch (Exception e) {
            Log.e("removeOutputFile got problem!");
        }
	}

	public void setListener(VideoConverterListener listener) {
		Log.d(TAG, "setConverterListener: " + listener);
		mListener = listener;
	}
	
	public void removeListener() {
		Log.d(TAG, "removeConverterListener");
		mListener = null;
	}

	// TOBE: This is only return ErrorCode now, may be also need to return the
	// freespace size;
	protected ErrorCode checkStorage(final boolean isSrcExternalStorage,final String dstFile) {
		boolean writable = CommonUtils.openFile(dstFile) != null;
		if	(writable) {
		    // The threshold passed to checkFreeSpace is 26214400 bytes, which is 25 × 1024 × 1024.
		    if (! CommonUtils.checkFreeSpace(dstFile, 26214400L)) {
			    mError = ErrorCode.INSUFFICIENT_DISK_FREESPACE;
		    }
        } else {
			// When the destination cannot be opened, unmounted external storage is reported as
			// SDCARD_REMOVED. If it is mounted, mError keeps its earlier value.
			if (isSrcExternalStorage) {
				String sdcardState = Environment.getExternalStorageState();
				if(!Environment.MEDIA_MOUNTED.equals(sdcardState)) {
					Log.d(TAG, "storage umounted");
					mError = ErrorCode.SDCARD_REMOVED;
				}
			} else {
				// Destination path is not sd and we cannot open it.
				// This must be insufficient free space in phone.
				mError = ErrorCode.INSUFFICIENT_DISK_FREESPACE;
			}
        }

		// mError persists across calls, so a code set by an earlier check is returned again.
		return mError;
	}

	@Override
	protected void onPreExecute() {
		ErrorCode ret = ErrorCode.UNKNOWN_ERROR;
		
		// A null bundle skips all checks and is reported as UNKNOWN_ERROR.
		if (mBundle != null) {
			ret = checkFilePath(); 
			if (ret == ErrorCode.NO_ERROR) {
				ret = beforeConvert(mBundle);
				if (ret == ErrorCode.NO_ERROR) {
					// We may called cancel() before onPreExecute().
					if (!this.isCancelled()) {
						return;
					} else {
						ret = ErrorCode.UNKNOWN_ERROR;
						ret.setErrorMsg(" Task has been canceled");
					}
				}
			}
		}
		
		this.onError(ret);
		// After the error is reported, any later onCanceled() is silent because isFinished is
		// already set.
		this.cancel(true);
	}
	
	/**
	 * Does the conversion on the background thread. Any result other than NO_ERROR is reported
	 * through onError().
	 */
	protected abstract ErrorCode convertInTask();

	@Override
	protected Void doInBackground (Void... params) {

		ErrorCode retVal = convertInTask();
        // Set whatever convertInTask() returned, so it marks that the conversion step ended, not
        // that it succeeded.
        isComplete = true;
		
		// call the complete or error
		if (isCancelled()) {
			// Cancellation takes priority over the returned code, so a cancelled conversion never
			// reaches onComplete().
			onCanceled();
		} else if (retVal != ErrorCode.NO_ERROR) {
			onError(retVal);
		} else {
			onComplete();
		}
		
		return null;
	}
	
	public boolean isComplete() {
		return isComplete;
	}
	

}
