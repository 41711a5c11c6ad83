package com.htc.zero.videomanager;

/**
 * Told by a player as a Zoe video starts, stops, fails or sets up its texture scale
 * (the managers call it ZoeVideoPlaybackCallback).
 */
public interface ZoeVideoPlaybackCallback {
    void onZoeVideoStart();

    void onZoeVideoBeforeStop(boolean isError);

    void onZoeVideoStopped();

    void onZoeVideoError();

    void onTextureViewRemovalInterrupt();

    void onZoeVideoUVSetup(float scaleX, float scaleY);
}
