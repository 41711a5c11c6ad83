package com.htc.zero.fragment;

class ShareViewerLayoutFragment$10$1 implements Runnable {
    final ShareViewerLayoutFragment$10 this$1;

    ShareViewerLayoutFragment$10$1(ShareViewerLayoutFragment$10 this$1) {
        this.this$1 = this$1;
    }

    /**
     * Runs 50 ms after the handler's checks. Those checks found mAdapter non-null when this was
     * posted.
     */
    public void run() {
        this.this$1.this$0.mAdapter.performAnimationLoopOfTopCommentView();
    }
}
