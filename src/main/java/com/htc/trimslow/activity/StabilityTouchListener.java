package com.htc.trimslow.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler that calls the player's setStability when a touch goes down.
 */
class StabilityTouchListener implements View.OnTouchListener {

    final BaseVideoEditorActivity activity;

    StabilityTouchListener(BaseVideoEditorActivity activity) {
        this.activity = activity;
    }

    @SuppressLint({ "ClickableViewAccessibility" })
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming ACTION_DOWN claims the gesture, while every other action
        // returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The null check skips the call when there is no player, but the down event is
                // still consumed.
                if (this.activity.mVideoPlayer != null) {
                    this.activity.mVideoPlayer.setStability();
                }
                return true;
            default:
                return false;
        }
    }
}
