package com.htc.zero.fragment;

class ShareViewerLayoutFragment$14 implements Runnable {
    final ShareViewerLayoutFragment this$0;

    ShareViewerLayoutFragment$14(ShareViewerLayoutFragment shareViewerLayoutFragment) {
        this.this$0 = shareViewerLayoutFragment;
    }

    /**
     * Posted task that starts playback on the fragment.
     */
    public void run() {
        this.this$0.playVideo();
    }
}
