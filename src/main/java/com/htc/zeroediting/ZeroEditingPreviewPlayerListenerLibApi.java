/*
 * Events a preview player sends to its client: project and video load completion, playback start,
 * stop, progress and end, and integer error codes.
 */
package com.htc.zeroediting;

import android.os.Bundle;

public interface ZeroEditingPreviewPlayerListenerLibApi {

    void onStart();

    void onStop();

    void onSetAspectRatio(int width);

    void onDurationFinished();

    void onProgress(long playTimeInMs);

    void onError(int error);
   
    void onLoadProject();

    void onLoadVideo();
    
    int onCallback(int argId, Bundle param);
}
