/*
 * On each message, gives the fragment's video gesture view two things: the video's current visible
 * rectangle as its focus area, and the adapter's gesture listener. If the message, the adapter or
 * the gesture view is null, it only logs.
 */
package com.htc.zero.fragment;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class PrepareGestureHandler extends Handler {
    final ShareViewerLayoutFragment fragment;

    PrepareGestureHandler(ShareViewerLayoutFragment shareViewerLayoutFragment) {
        this.fragment = shareViewerLayoutFragment;
    }

    public void handleMessage(Message msg) {
        if (msg == null) {
            Log.d(ShareViewerLayoutFragment.TAG, "handler message is invalid");
        } else if (this.fragment.mAdapter == null) {
            Log.d(ShareViewerLayoutFragment.TAG, "adapter is invalid");
        } else if (this.fragment.mVideoGestureEventView == null) {
            Log.d(ShareViewerLayoutFragment.TAG, "video gesture event view is invalid");
        } else {
            // The rectangle is computed when the message is handled, so it reflects the layout at
            // that moment, not at the time the message was sent.
            Rect rect = this.fragment.getVideoVisibleRect();
            this.fragment.mVideoGestureEventView.setFocusRect(rect);
            this.fragment.mVideoGestureEventView.setGestureEventListener(this.fragment.mAdapter.getGuestureListener());
        }
    }
}
