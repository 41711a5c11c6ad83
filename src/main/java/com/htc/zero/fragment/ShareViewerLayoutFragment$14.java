package com.htc.zero.fragment;

class ShareViewerLayoutFragment$14 implements Runnable {
    final ShareViewerLayoutFragment fragment;

    ShareViewerLayoutFragment$14(ShareViewerLayoutFragment shareViewerLayoutFragment) {
        this.fragment = shareViewerLayoutFragment;
    }

    /**
     * Posted task that starts playback on the fragment.
     */
    public void run() {
        this.fragment.playVideo();
    }
}
