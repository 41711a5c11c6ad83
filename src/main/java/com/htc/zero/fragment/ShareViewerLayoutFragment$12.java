package com.htc.zero.fragment;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ShareViewerLayoutFragment$12 extends Handler {
    final ShareViewerLayoutFragment this$0;

    ShareViewerLayoutFragment$12(ShareViewerLayoutFragment shareViewerLayoutFragment) {
        this.this$0 = shareViewerLayoutFragment;
    }

    /**
     * Points the video gesture view at the visible video area and routes its gestures to the
     * adapter's listener. The message, the adapter and the gesture view must all be non-null.
     */
    public void handleMessage(Message msg) {
        if (msg == null) {
            Log.d(ShareViewerLayoutFragment.TAG, "handler message is invalid");
        } else if (this.this$0.mAdapter == null) {
            Log.d(ShareViewerLayoutFragment.TAG, "adapter is invalid");
        } else if (this.this$0.mVideoGestureEventView == null) {
            Log.d(ShareViewerLayoutFragment.TAG, "video gesture event view is invalid");
        } else {
            Rect rect = this.this$0.getVideoVisibleRect();
            this.this$0.mVideoGestureEventView.setFocusRect(rect);
            this.this$0.mVideoGestureEventView.setGestureEventListener(this.this$0.mAdapter.getGuestureListener());
        }
    }
}
