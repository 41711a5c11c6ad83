package com.htc.zero.fragment;

class ShareViewerLayoutFragment$10$1 implements Runnable {
    final ShareViewerLayoutFragment$10 handler;

    ShareViewerLayoutFragment$10$1(ShareViewerLayoutFragment$10 handler) {
        this.handler = handler;
    }

    /**
     * Runs 50 ms after the handler's checks. Those checks found mAdapter non-null when this was
     * posted.
     */
    public void run() {
        this.handler.fragment.mAdapter.performAnimationLoopOfTopCommentView();
    }
}
