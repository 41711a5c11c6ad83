/*
 * Gates the top-comment animation on the share viewer fragment. Each message checks, in order, the
 * fragment's pause flag, whether comments have loaded, the list view, the comment view index and
 * the adapter. Only when every check passes does it post a TopCommentAnimationRunnable to the
 * fragment's mHandler, 50 ms later. A failed check only logs and drops the message, so nothing
 * happens again until another message arrives.
 */
package com.htc.zero.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class CommentSectionAnimationHandler extends Handler {
    final ShareViewerLayoutFragment fragment;

    CommentSectionAnimationHandler(ShareViewerLayoutFragment shareViewerLayoutFragment) {
        this.fragment = shareViewerLayoutFragment;
    }

    public void handleMessage(Message msg) {
        Log.d(ShareViewerLayoutFragment.TAG, "performAnimationOfCommentSectionHandler.handleMessage()");
        // Checks stop at the first unmet condition; a commentViewIndex of -1 means the comment row
        // has no position yet.
        if (this.fragment.mIsPause) {
            Log.w(ShareViewerLayoutFragment.TAG, "[performAnimationOfCommentSectionHandler::handleMessage], fgm is in pause state, skip it...");
        } else if (!this.fragment.mLoadedComments) {
            Log.d(ShareViewerLayoutFragment.TAG, "performAnimationOfCommentSectionHandler(), comments has not ready yet.");
        } else if (this.fragment.mListView == null) {
            Log.d(ShareViewerLayoutFragment.TAG, "performAnimationOfCommentSectionHandler(), list view has not ready yet.");
        } else if (this.fragment.commentViewIndex == -1) {
            Log.d(ShareViewerLayoutFragment.TAG, "performAnimationOfCommentSectionHandler(), comments view has not ready yet.");
        } else if (this.fragment.mAdapter != null) {
            // Posting through mHandler defers the animation by 50 ms instead of running it inside
            // this message.
            this.fragment.mHandler.postDelayed(new TopCommentAnimationRunnable(this), 50L);
        }
    }
}
