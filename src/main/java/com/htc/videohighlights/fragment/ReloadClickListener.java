/*
 * Starts a reload or play through toggleReloadPlayStopState on click, but only when video-view
 * touch is not enabled and the player is stopped.
 */
package com.htc.videohighlights.fragment;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    private final MainPageFragment fragment;

    ReloadClickListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!this.fragment.isEnableTouchOnVideoView() && this.fragment.mPlayer.isStopped()) {
            this.fragment.toggleReloadPlayStopState(true, false, false, true, false);
        }
    }
}
