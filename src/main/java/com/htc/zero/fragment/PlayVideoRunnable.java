/*
 * Wraps the fragment's playVideo call in a Runnable so that playback can be posted to a handler.
 */
package com.htc.zero.fragment;

class PlayVideoRunnable implements Runnable {
    final ShareViewerLayoutFragment fragment;

    PlayVideoRunnable(ShareViewerLayoutFragment shareViewerLayoutFragment) {
        this.fragment = shareViewerLayoutFragment;
    }

    public void run() {
        this.fragment.playVideo();
    }
}
