/*
 * Handles taps on the video view when video-view touch is not enabled. A tap is ignored while
 * nothing is selected or loading, reloads or plays when the player is stopped, and toggles
 * play/pause otherwise.
 */
package com.htc.videohighlights.fragment;

import android.util.Log;
import android.view.View;

class VideoViewClickListener implements View.OnClickListener {
    private final MainPageFragment fragment;

    VideoViewClickListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!this.fragment.isEnableTouchOnVideoView()) {
            // Either missing content or a visible loading dialog blocks the tap, and the same log
            // line covers both.
            if (!this.fragment.hasSelectContent() || this.fragment.mLoadingProgress.isShowing()) {
                Log.i(MainPageFragment.LOG_TAG, "mHLViewManager was in loading status");
            } else if (this.fragment.mPlayer.isStopped()) {
                this.fragment.toggleReloadPlayStopState(true, false, false, true,
                        false);
                Log.i(MainPageFragment.LOG_TAG, "OnClick: start play or reload");
            } else {
                Log.i(MainPageFragment.LOG_TAG, "OnClick: resume play, isPreparing: false");
                // This branch is reached only when content is selected, nothing is loading and the
                // player is not stopped.
                this.fragment.togglePlayPauseState(true, true);
            }
        }
    }
}
