package com.htc.lib1.videohighlights;

import com.htc.zeroediting.ZeroEditingPreviewPlayerListenerLibApi;

/**
 * The library name of the player listener: onLoad is told once the video is loaded and can play.
 */
public interface VideoHighlightsPlayerListener extends ZeroEditingPreviewPlayerListenerLibApi {

    void onLoad();

    default void onSetAspectRatio(int width) {
    }

    default void onLoadProject() {
    }

    default void onLoadVideo() {
        onLoad();
    }
}
