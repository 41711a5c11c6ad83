/*
 * Runs a slow-motion conversion as two child converters in sequence on a private executor. First
 * SlowmotionMediaTransCoder writes a temporary file. Then MergeHtcBox takes that file and the
 * original and writes the destination. The background task holds mThreadLock and waits on it until
 * each child reports finished. TrimSlmInnerListener records errors in mError and calls
 * notifyThread to wake the wait. Child progress is rescaled into one overall figure, and pause,
 * delay and cancel requests are forwarded to whichever child is running.
 */
package com.htc.trimslow.utils.videoslowmotion;

import android.content.Context;
import android.os.Bundle;

import com.htc.trimslow.service.ErrorCode;
import com.htc.trimslow.utils.BaseVideoConverter;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.FileUtils;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.VideoConverterListener;
import com.htc.trimslow.utils.VideoSectors;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TrimSlmConverter extends BaseVideoConverter {
    final static String TAG = TrimSlmConverter.class.getSimpleName();
    /**
     * Set only while a child runs, so cancel, setPause and setDelay know where to forward. They
     * read it under mThreadLock.
     */
    BaseVideoConverter mCurrentConverter = null;

    private volatile String mTmpFilePath = null;
    private volatile String mTmpDstFilePath = null;

    private volatile boolean mNeedRemoveTemp = true;

    private volatile boolean mNeedTransCode = true;
    /**
     * A copy of mNeedTransCode taken when the task starts, which the inner listener uses to choose
     * the progress mapping.
     */
    volatile boolean mInnerNeedTransCode = true;

    /**
     * Two core threads and a queue of two. Each child is submitted alone, and the task waits for
     * it before the next, so one child at a time is the usual load.
     */
    private ThreadPoolExecutor INNER_EXECUTOR = new ThreadPoolExecutor(2, 10, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(2));

    protected final Object mThreadLock = new Object();

    private VideoConverterListener mInnerListener = new TrimSlmInnerListener(this);

    private int progressing = 0;

    private boolean mPause = false;
    private long mDelay = 0;

    public TrimSlmConverter(Context context, Bundle b) {
        super(context, b);
    }

    protected void notifyThread() {
        synchronized (mThreadLock) {
            mThreadLock.notifyAll();
        }
    }

    @Override
    protected void onCancelled() {
        if (INNER_EXECUTOR != null) {
            INNER_EXECUTOR.shutdown();
            INNER_EXECUTOR = null;
        }
    }

    @Override
    protected void onCancelled(Void result) {
        if (INNER_EXECUTOR != null) {
            INNER_EXECUTOR.shutdown();
            INNER_EXECUTOR = null;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (INNER_EXECUTOR != null) {
            INNER_EXECUTOR.shutdown();
            INNER_EXECUTOR = null;
        }
    }

    @Override
    protected ErrorCode convertInTask() {
        ErrorCode error;
        // mNeedTransCode may have been cleared by beforeConvert for non-slow-motion sectors.
        // Snapshotting it here fixes the progress mapping for the whole run.
        mInnerNeedTransCode = mNeedTransCode;
        mError = ErrorCode.NO_ERROR;

        // The lock is held across both steps. waitLockForResult releases it while waiting, which
        // lets cancel and the listener's notifyThread get in.
        synchronized (mThreadLock) {
            error = ErrorCode.NO_ERROR;
            try {
                error = transMedia();
                // The merge runs only if the transcode succeeded and the task was not cancelled.
                // Either way, temp files are removed in finally.
                if (error == ErrorCode.NO_ERROR && !this.isCancelled()) {
                    error = mergeHtcBox();
                }
            } finally {
                removeTemp();
            }

            Log.i(TAG, "End of TrimSlmConvert, mError: " + error);
            return error;
        }
    }

    private ErrorCode transMedia() {
        // The intermediate output goes to a temp path derived from the destination, and that path
        // is put in the bundle the child reads.
        mTmpDstFilePath = CommonUtils.genTempFilePath(mAppContext, mDstPath);
        mBundle.putString("KEY_OUTPUT_TEMP_FILE_PATH", mTmpDstFilePath);

        Log.d(TAG, "start convert slm temp file : " + CommonUtils.parseBundleInfo(mBundle));

        // Pause and delay cached from earlier setPause and setDelay calls are applied before the
        // child starts, so requests made before it existed still take effect.
        mCurrentConverter = new SlowmotionMediaTransCoder(mAppContext, mBundle);
        ((SlowmotionMediaTransCoder) mCurrentConverter).setPause(mPause);
        ((SlowmotionMediaTransCoder) mCurrentConverter).setDelay(mDelay);
        mCurrentConverter.setListener(mInnerListener);
        mCurrentConverter.executeOnExecutor(INNER_EXECUTOR);
        waitLockForResult(mCurrentConverter);
        mCurrentConverter = null;

        return mError;
    }

    private ErrorCode mergeHtcBox() {

        // The transcoder's temp output becomes the input, the original file is passed alongside,
        // and the final destination takes the output key.
        mBundle.putString("KEY_FILE_PATH", mTmpDstFilePath);
        mBundle.putString("KEY_ORI_FILE_PATH", mFilePath);
        mBundle.putString("KEY_OUTPUT_TEMP_FILE_PATH", mDstPath);

        Log.d(TAG, "start merge HTC box : " + CommonUtils.parseBundleInfo(mBundle));

        mCurrentConverter = new MergeHtcBox(mAppContext, mBundle);
        mCurrentConverter.setListener(mInnerListener);
        mCurrentConverter.executeOnExecutor(INNER_EXECUTOR);
        waitLockForResult(mCurrentConverter);
        mCurrentConverter = null;

        return mError;
    }

    /**
     * Must be called with mThreadLock held, because Object.wait throws
     * IllegalMonitorStateException otherwise.
     */
    private void waitLockForResult(BaseVideoConverter converter) {
        if (converter == null) {
            throw new RuntimeException("hay, there is no converter?");
        }

        // The loop rechecks isFinished after every wake-up, so spurious wake-ups, progress-free
        // notifications and interrupts (which are only logged) do not end the wait early.
        while (!converter.isFinished()) {
            Log.i(TAG, converter.getClass().getSimpleName() + " !isFinished: " + !converter.isFinished());
            try {
                mThreadLock.wait();
            } catch (InterruptedException e) {
                Log.d(TAG, "release lock mThreadLock");
            }
        }

        Log.i(TAG, "End of " + converter.getClass().getSimpleName() + ", isCancelled():" + converter.isCancelled()
                + " ,isFinished():" + converter.isFinished() + " ,mError:" + mError);
    }

    @Override
    protected ErrorCode beforeConvert(Bundle b) {
        // Creates an empty destination file before the sectors are checked, so it exists even when
        // this returns FILE_NOT_FOUND.
        FileUtils.newEmptyFile(mDstPath);
        VideoSectors sectors = (VideoSectors) b.getSerializable("KEY_SECTORS");

        ErrorCode error;
        if (sectors == null) {
            ErrorCode.FILE_NOT_FOUND.setErrorMsg(" VideoSectors not found");
            error = ErrorCode.FILE_NOT_FOUND;
        } else {
            if (!sectors.isSlowMotionSector()) {
                mNeedTransCode = false;
            }
            Log.i(TAG, sectors.toString());
            error = super.beforeConvert(b);
        }
        return error;
    }

    final void onProgress(boolean need, int progress) {
        if (need) {
            // transcoding covers 0-90%, merging the HTC box covers 90-100%
            if (mCurrentConverter instanceof SlowmotionMediaTransCoder) {
                // Example: transcoder progress 50 gives 45 overall. Merge progress 50 gives 95.
                progressing = (int) ((progress / 100.0) * 90.0);
            }
            if (mCurrentConverter instanceof MergeHtcBox) {
                progressing = (int) (((progress / 100.0) * 10.0) + 90.0);
            }
        } else {
            // Without transcoding, child progress is reported as it comes, unscaled.
            progressing = progress;
        }
        super.onProgress(progressing);
    }

    private void removeTemp() {
        if (!mNeedRemoveTemp) {
            Log.d("NOT remove temp file");
            return;
        }
        CommonUtils.removeTempFile(mAppContext);
    }

    public void setRemoveTemp(boolean toRemoveTmpFile) {
        mNeedRemoveTemp = toRemoveTmpFile;
        Log.d(TAG, "toRemoveTmpFile = " + toRemoveTmpFile);
    }

    @Override
    public void cancel() {
        Log.d(TAG, "cancel!");
        // Taking the lock keeps mCurrentConverter from being swapped between the null check and
        // the cancel. It is available while the task is waiting, since wait releases it.
        synchronized (mThreadLock) {
            super.cancel();
            if (mCurrentConverter != null) {
                mCurrentConverter.cancel();
            }
        }
    }

    public void setTransCode(boolean need) {
        mNeedTransCode = need;
    }

    public boolean getTransCode() {
        return mNeedTransCode;
    }

    /**
     * The value is cached for a transcoder not yet created, and also pushed to one that is already
     * running.
     */
    public void setPause(boolean needPause) {
        synchronized (mThreadLock) {
            mPause = needPause;
            if ((mCurrentConverter != null) && (mCurrentConverter instanceof SlowmotionMediaTransCoder)) {
                ((SlowmotionMediaTransCoder) mCurrentConverter).setPause(needPause);
            }
        }

    }

    public void setDelay(long delay) {
        synchronized (mThreadLock) {
            mDelay = delay;
            if ((mCurrentConverter != null) && (mCurrentConverter instanceof SlowmotionMediaTransCoder)) {
                ((SlowmotionMediaTransCoder) mCurrentConverter).setDelay(delay);
            }
        }
    }
}
