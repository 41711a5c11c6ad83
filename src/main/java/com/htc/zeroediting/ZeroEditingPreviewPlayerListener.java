package com.htc.zeroediting;

import android.os.Bundle;

/**
 * Player events of the ZeroEditingPreviewPlayerInterface family; onLoad is told once the
 * project is loaded and can play.
 */
public interface ZeroEditingPreviewPlayerListener {

    void onStart();

    void onStop();

    void onSetAspectRatio(int width);

    void onDurationFinished();

    void onProgress(long playTimeInMs);

    void onError(int error);

    void onLoad();

    int onCallback(int argId, Bundle param);
}
