/*
 * Runs a hyperlapse conversion as a chain of sub-converters, each started on a private thread pool
 * while convertInTask waits on mThreadLock until that step reports finished. In converter mode it
 * transcodes with SemiVideoMediaTransCoder, merges the HTC box from the source when the source has
 * one, then writes motion data into the destination. In any other mode it transcodes with
 * HyperlapseMediaTransCoder to a temporary file and always merges the box into the destination.
 * The inner listener stores errors in mError, copies result bundles into mBundle and wakes the
 * waiting thread. Each step's progress is scaled into one 0–100 range, and temporary files are
 * removed at the end unless disabled.
 */
package com.htc.trimslow.utils.videohyperlapse;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.coremedia.iso.PropertyBoxParserImpl;
import com.htc.trimslow.engine.MorphoUtil;
import com.htc.trimslow.service.ErrorCode;
import com.htc.trimslow.utils.BaseVideoConverter;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.Constants;
import com.htc.trimslow.utils.FileUtils;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.VideoConverterListener;
import com.htc.trimslow.utils.VideoSectors;
import com.htc.trimslow.utils.videoslowmotion.MergeHtcBox;
import com.galvetec.app.hyperlapse.utils.IFrameParser;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HyperlapseConverter extends BaseVideoConverter {

    static final String TAG = HyperlapseConverter.class.getSimpleName();

    private Context context = null;

    BaseVideoConverter mCurrentConverter = null;
    /**
     * mTmpDstFilePath is the transcode step's output and the merge step's input.
     */
    private volatile String mTmpFilePath = null;
    private volatile String mTmpDstFilePath = null;
    private volatile boolean mNeedRemoveTemp = true;
    private volatile boolean mNeedTransCode = true;
    /**
     * Snapshot of mNeedTransCode taken at the start of each run; the progress mapping reads this
     * copy, so a setTransCode call during a run does not change that run.
     */
    volatile boolean mInnerNeedTransCode = true;

    /**
     * In converter mode this is overwritten from the source file before transcoding; it picks both
     * the transcode target and whether the merge step runs.
     */
    private volatile boolean mNeedMergeHtcBox = true;

    /**
     * Set in beforeConvert; any value other than HYPERLAPSE_MODE_CONVERTER takes the recover path.
     */
    private volatile int mHyperlapseMode = 0;

    /**
     * Kept so a SemiVideoMediaTransCoder created later starts with the last requested pause and
     * delay; written only under mThreadLock.
     */
    private boolean mPause = false;
    private long mDelay = 0;

    // executor for the sub-converters
    private ThreadPoolExecutor INNER_EXECUTOR = new ThreadPoolExecutor(2, 10, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(2));

    /**
     * convertInTask holds this lock for the whole run except while it is inside wait(), so cancel,
     * setPause and setDelay run only while a step is being awaited or no run is active.
     */
    protected final Object mThreadLock = new Object();

    public HyperlapseConverter(Context context, Bundle bundle) {
        super(context, bundle);
        this.context = context.getApplicationContext();
        PropertyBoxParserImpl.setAppContext(context);
    }

    /**
     * Wakes waitLockForResult; the loop there rechecks isFinished, so a wake-up that comes before
     * the step counts as finished just waits again.
     */
    protected void notifyThread() {
        synchronized (mThreadLock) {
            mThreadLock.notifyAll();
        }
    }

    @Override
    protected void onCancelled() {
        // When the outer task ends, the pool is shut down; shutdown lets running and queued steps
        // complete but takes no new ones.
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

        mInnerNeedTransCode = mNeedTransCode; //initial inner flag
        // Reset on every run because the listener writes mError only on error; without this, a
        // stale error from an earlier run would be returned.
        mError = ErrorCode.NO_ERROR; // initial error code
        ErrorCode ret = ErrorCode.NO_ERROR;

        synchronized (mThreadLock) {
            if (mHyperlapseMode == Constants.HYPERLAPSE_MODE_CONVERTER) {
                // Only converter mode asks the source whether it has an HTC box; the recover path
                // merges unconditionally.
                mNeedMergeHtcBox = new IFrameParser(mFilePath, context).hasHtcBox();
                Log.i(TAG, "mNeedMergeHtcBox = " + mNeedMergeHtcBox);

                ParcelFileDescriptor pfd = null;
                try {
                    ret = convertMedia();

                    // Each step runs only when the previous one returned NO_ERROR and the outer
                    // task is not cancelled.
                    if (ret == ErrorCode.NO_ERROR && !isCancelled() && mNeedMergeHtcBox) {
                        ret = mergeHtcBox();
                    }

                    if (ret == ErrorCode.NO_ERROR && !isCancelled()) {

                        // Both default to -1 when absent and are passed on unchanged.
                        int bitrate = mBundle.getInt("KEY_SOURCE_BITRATE", -1);
                        int dropRatio = mBundle.getInt("KEY_FRAME_DROP_RATIO", -1);
                        Log.i(TAG, "write source video bitrate = " + bitrate);
                        Log.i(TAG, "write source video dropRate = " + dropRatio);

                        try {

                            // outside external storage the file is written through a document descriptor
                            if (!CommonUtils.isInExtStorage(mDstPath) && Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                                Uri uri = FileUtils.getDocumentFileByPath(mDstPath).getUri();
                                pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
                            }

                            MorphoUtil.writeMotionData(mDstPath, bitrate, dropRatio, pfd);

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (pfd != null) {
                                try {
                                    pfd.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } finally {
                    // Runs on every exit from converter mode, including when a step throws.
                    MorphoUtil.finishPreprocess();
                    removeTemp();
                }
            } else {
                try {
                    // recoverMedia always writes to a temporary path, so the merge step is what
                    // produces mDstPath here.
                    ret = recoverMedia();

                    if (ret == ErrorCode.NO_ERROR && !isCancelled()) {
                        ret = mergeHtcBox();
                    }

                } finally {
                    removeTemp();
                }
            }
            Log.i(TAG, "End of HyperlapseConverter, mError: " + ret);
        }

        return ret;
    }

    private ErrorCode convertMedia() {

        // When merging, the transcoder writes a temporary file and the merge writes mDstPath;
        // otherwise the transcoder writes mDstPath directly.
        mTmpDstFilePath = mNeedMergeHtcBox ? CommonUtils.genTempFilePath(mAppContext,
                mDstPath) : mDstPath;
        // Set before the bundle is handed to the sub-converter, since the same mBundle instance is
        // passed to its constructor.
        mBundle.putString("KEY_OUTPUT_TEMP_FILE_PATH", mTmpDstFilePath);

        Log.d(TAG, "start convert hyperlapse temp file : " + CommonUtils.parseBundleInfo(mBundle));

        // The stored pause and delay are applied before execution, so a pause requested before
        // this step still takes effect.
        mCurrentConverter = new SemiVideoMediaTransCoder(mAppContext, mBundle);
        ((SemiVideoMediaTransCoder) mCurrentConverter).setPause(mPause);
        ((SemiVideoMediaTransCoder) mCurrentConverter).setDelay(mDelay);
        mCurrentConverter.setListener(mInnerListener);
        // Started while mThreadLock is held; the wait() in waitLockForResult releases it so
        // listener callbacks and cancel can take it.
        mCurrentConverter.executeOnExecutor(INNER_EXECUTOR);

        //wait lock until converter complete
        waitLockForResult(mCurrentConverter);
        // Cleared so that later cancel, setPause and setDelay calls do not act on a finished step.
        mCurrentConverter = null;

        // mError is NO_ERROR unless the listener's onError replaced it during this step.
        return mError;
    }

    private ErrorCode recoverMedia() {

        mTmpDstFilePath = CommonUtils.genTempFilePath(mAppContext, mDstPath);
        mBundle.putString("KEY_OUTPUT_TEMP_FILE_PATH", mTmpDstFilePath);

        Log.d(TAG, "start convert hyperlapse temp file : " + CommonUtils.parseBundleInfo(mBundle));

        mCurrentConverter = new HyperlapseMediaTransCoder(mAppContext, mBundle);
        mCurrentConverter.setListener(mInnerListener);
        mCurrentConverter.executeOnExecutor(INNER_EXECUTOR);

        //wait lock until converter complete
        waitLockForResult(mCurrentConverter);
        mCurrentConverter = null;

        return mError;
    }

    private ErrorCode mergeHtcBox() {
        // Rewires the shared bundle: the transcode output becomes the input, the original source
        // supplies the box, and the final destination becomes the output key, overwriting the
        // temporary path set earlier.
        mBundle.putString("KEY_FILE_PATH", mTmpDstFilePath);
        mBundle.putString("KEY_ORI_FILE_PATH", mFilePath);
        mBundle.putString("KEY_OUTPUT_TEMP_FILE_PATH", mDstPath);

        Log.d(TAG, "start merge HTC box : " + CommonUtils.parseBundleInfo(mBundle));

        mCurrentConverter = new MergeHtcBox(mAppContext, mBundle);
        mCurrentConverter.setListener(mInnerListener);
        mCurrentConverter.executeOnExecutor(INNER_EXECUTOR);

        //wait lock until converter complete
        waitLockForResult(mCurrentConverter);
        mCurrentConverter = null;

        return mError;
    }

    // must be called while holding mThreadLock
    private void waitLockForResult(BaseVideoConverter converter) {
        if (converter == null) {
            throw new RuntimeException("hay, there is no converter?");
        }

        // The loop covers spurious wake-ups and wakes meant for other states. InterruptedException
        // is swallowed and the loop continues, so an interrupt does not end the wait.
        while (!converter.isFinished()) {
            Log.i(TAG, converter.getClass().getSimpleName() + " !isFinished: " + !converter.isFinished());
            try {
                mThreadLock.wait();
            } catch (InterruptedException e) {
                Log.d(TAG, "release lock mThreadLock");
            }
        }
        Log.i(TAG, "End of " + converter.getClass().getSimpleName() + ", isCancelled():" + converter.isCancelled() + " ,isFinished():" + converter.isFinished() + " ,mError:" + mError);
    }

    private VideoConverterListener mInnerListener = new VideoConverterListener() {

        @Override
        public void onProgress(String filePath, int progress) {
            // Progress goes through the outer onProgress mapping, using the snapshot flag taken at
            // the start of the run.
            HyperlapseConverter.this.onProgress(mInnerNeedTransCode, progress);
        }

        @Override
        public void onError(String filePath, ErrorCode error, String message) {
            // The error is stored before the wake-up, so the awaited step's method returns it.
            mError = error;
            mError.setErrorMsg(message);
            notifyThread();
        }

        @Override
        public void onComplete(String filePath, Bundle resultBundle) {
            if (mCurrentConverter != null) {
                Log.i(TAG, mCurrentConverter.getClass().getSimpleName() + " file: " + filePath + " trans complete: " + mCurrentConverter.isFinished());
            } else {
                Log.e(TAG, "mCurrentConverter == null");
            }
            if (resultBundle != null) {
                // Merged into the shared bundle, so values a step returns are visible to later
                // steps and to the bitrate and drop-ratio reads before the motion-data write.
                mBundle.putAll(resultBundle);
            }

            notifyThread();
        }

        @Override
        public void onCanceled(String filePath) {
            notifyThread();
        }

        @Override
        public void onPaused(String filePath) {
            // A pause is reported straight to the outer listener and does not wake the waiting
            // thread.
            mListener.onPaused(filePath);
        }
    };


    @Override
    protected ErrorCode beforeConvert(Bundle bundle) {

        // The empty destination file is created before any check, so it exists even when this
        // method returns an error.
        FileUtils.newEmptyFile(mDstPath);

        // Bundle.getInt returns 0 when the key is absent.
        mHyperlapseMode = bundle.getInt("KEY_HYPERLAPSE_CONVERT_MODE");

        VideoSectors sectors = (VideoSectors) bundle.getSerializable("KEY_SECTORS");

        // Only editor mode requires sectors; other modes pass a null sectors entry through.
        if (mHyperlapseMode == Constants.HYPERLAPSE_MODE_EDITOR && sectors == null) {
            // this mode needs sectors

            ErrorCode.FILE_NOT_FOUND.setErrorMsg(" VideoSectors not found");
            return ErrorCode.FILE_NOT_FOUND;
        }

        return super.beforeConvert(bundle);
    }

    private int progressing = 0;

    /**
     * Maps step progress into overall progress. For an input of 50: HyperlapseMediaTransCoder
     * gives 45, SemiVideoMediaTransCoder gives 45 with a merge to follow and 50 without, and
     * MergeHtcBox gives 95. Without transcoding the value passes unchanged. The int cast
     * truncates, so 55 becomes 49.5 and then 49.
     */
    final void onProgress(boolean needTransCode, int progress) {

        if (needTransCode) {
            if (mCurrentConverter instanceof HyperlapseMediaTransCoder) {
                // progress * 0.9
                progressing = (int) (progress / 100.0 * 90);

            } else if (mCurrentConverter instanceof SemiVideoMediaTransCoder) {
                if (!mNeedMergeHtcBox) {
                    progressing = progress; //progress * 1.0
                } else {
                    // progress * 0.9
                    progressing = (int) (progress / 100.0 * 90);
                }

            } else if (mCurrentConverter instanceof MergeHtcBox) {
                // progress: 90 ~ 100
                progressing = (int) (progress / 100.0 * 10 + 90);

            } else
                progressing = progress;

        } else {
            progressing = progress;
        }

        super.onProgress(progressing);
    }

    private void removeTemp() {
        if (!mNeedRemoveTemp) {
            Log.d("NOT remove temp file");
        } else {
            // Removal goes through CommonUtils with the application context, not through
            // mTmpDstFilePath.
            CommonUtils.removeTempFile(mAppContext);
        }
    }

    /**
     * default for removing temp file, but sometimes you may need it.
     *
     * @param toRemoveTmpFile
     */
    public void setRemoveTemp(boolean toRemoveTmpFile) {
        mNeedRemoveTemp = toRemoveTmpFile;
        Log.d(TAG, "toRemoveTmpFile = " + toRemoveTmpFile);
    }

    @Override
    public void cancel() {
        Log.d(TAG, "cancel!");
        // Taking the lock means this blocks while convertInTask is doing work between waits. The
        // current step's onCanceled then wakes the wait loop once that step counts as finished.
        synchronized (mThreadLock) {
            super.cancel();
            if (mCurrentConverter != null) {
                mCurrentConverter.cancel();
            }
        }
    }

    /**
     * set if do transcode
     *
     * @param needTransCode
     */
    public void setTransCode(boolean needTransCode) {
        // Takes effect at the start of the next convertInTask, when it is copied into
        // mInnerNeedTransCode.
        mNeedTransCode = needTransCode;
    }

    public boolean getTransCode() {
        return mNeedTransCode;
    }

    /**
     * Pauses or resumes the current converter when it is a SemiVideoMediaTransCoder.
     *
     * @param pause
     */
    public void setPause(boolean pause) {
        synchronized (mThreadLock) {
            // Only a SemiVideoMediaTransCoder step can be paused. For other steps, or between
            // steps, it is only kept for the SemiVideoMediaTransCoder step to come.
            mPause = pause;
            if (mCurrentConverter != null && mCurrentConverter instanceof SemiVideoMediaTransCoder)
                ((SemiVideoMediaTransCoder) mCurrentConverter).setPause(pause);
        }
    }

    public void setDelay(long delay) {
        synchronized (mThreadLock) {
            // Like the pause flag, the delay is kept for a SemiVideoMediaTransCoder step that has
            // not started yet.
            mDelay = delay;
            if (mCurrentConverter != null && mCurrentConverter instanceof SemiVideoMediaTransCoder)
                ((SemiVideoMediaTransCoder) mCurrentConverter).setDelay(delay);
        }
    }
}
