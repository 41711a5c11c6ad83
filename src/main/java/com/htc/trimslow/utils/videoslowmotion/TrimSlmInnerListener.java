/*
 * Receives callbacks from TrimSlmConverter's child converters and turns them into state on that
 * converter. Error, completion and cancellation each wake the thread waiting in waitLockForResult.
 * Progress is rescaled, and pause is passed straight to the outer listener.
 */
package com.htc.trimslow.utils.videoslowmotion;

import android.os.Bundle;

import com.htc.trimslow.service.ErrorCode;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.VideoConverterListener;

class TrimSlmInnerListener extends VideoConverterListener {

    final TrimSlmConverter converter;

    TrimSlmInnerListener(TrimSlmConverter converter) {
        this.converter = converter;
    }

    @Override
    public void onProgress(String path, int progress) {
        converter.onProgress(converter.mInnerNeedTransCode, progress);
    }

    @Override
    public void onError(String path, ErrorCode error, String msgCode) {
        // mError must be set before notifyThread, so the woken task reads the failure when
        // transMedia or mergeHtcBox returns it.
        converter.mError = error;
        converter.mError.setErrorMsg(msgCode);

        converter.notifyThread();
    }

    @Override
    public void onComplete(String path, Bundle b) {
        if (converter.mCurrentConverter != null) {
            Log.i(TrimSlmConverter.TAG, converter.mCurrentConverter.getClass().getSimpleName() + " file: " + path + " trans complete: " + converter.mCurrentConverter.isFinished());
        } else {
            Log.e(TrimSlmConverter.TAG, "mCurrentConverter == null");
        }

        if (b != null) {
            // Merges the child's result bundle into the shared bundle, so values it produced are
            // visible to the next step and to the outer converter.
            converter.mBundle.putAll(b);
        }

        converter.notifyThread();
    }

    @Override
    public void onCanceled(String path) {
        converter.notifyThread();
    }

    @Override
    public void onPaused(String path) {
        // Pause skips the wake-up, since the child has not finished and the waiting loop would
        // only sleep again.
        converter.mListener.onPaused(path);
    }
}
