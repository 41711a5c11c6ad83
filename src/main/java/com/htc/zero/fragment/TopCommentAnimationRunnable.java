/*
 * Calls the adapter's top-comment animation loop when CommentSectionAnimationHandler's delayed
 * post runs; the adapter is read at run time, 50 ms after the check that found it non-null.
 */
package com.htc.zero.fragment;

class TopCommentAnimationRunnable implements Runnable {
    final CommentSectionAnimationHandler handler;

    TopCommentAnimationRunnable(CommentSectionAnimationHandler handler) {
        this.handler = handler;
    }

    public void run() {
        this.handler.fragment.mAdapter.performAnimationLoopOfTopCommentView();
    }
}
