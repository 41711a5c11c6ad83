package com.htc.videohighlight.medialinkhd;

/**
 * Told when the connected TV is ready to play (see TvReadyDisplayListener).
 */
public interface TvReadyListener {
    void onTvReadyToPlay();
}
