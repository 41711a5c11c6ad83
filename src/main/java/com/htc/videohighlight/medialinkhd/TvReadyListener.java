package com.htc.videohighlight.medialinkhd;

/**
 * Told when the connected TV is ready to play (see VHTvDisplayHelper$1).
 */
public interface TvReadyListener {
    void onTvReadyToPlay();
}
