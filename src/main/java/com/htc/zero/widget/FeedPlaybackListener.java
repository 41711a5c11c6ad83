/*
 * Passes the player's events on to the owning fragment: posting-feed start and finish become empty
 * messages on its handler, the playlist and duration events are logged.
 */
package com.htc.zero.widget;

import android.util.Log;

import com.htc.zero.videomanager.PlaybackListener;

class FeedPlaybackListener implements PlaybackListener {
    /**
     * The fragment's TAG and mHandler are read at each call, so a handler set or cleared later is
     * picked up.
     */
    final /* synthetic */ GenericFeedBaseFragment fragment;

    FeedPlaybackListener(GenericFeedBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void onPlayListFinish() {
        Log.d(this.fragment.TAG, "onPlayListFinish");
    }

    public void onPostingFeedStartPlay() {
        if (this.fragment.mHandler != null) {
            // Message 12000 marks start, 12001 finish; without a handler the event is only logged.
            this.fragment.mHandler.sendEmptyMessage(12000);
        } else {
            Log.d(this.fragment.TAG, "onPostingFeedStartPlay, mHandler is null");
        }
    }

    public void onPostingFeedPlayFinish() {
        Log.d(this.fragment.TAG, "onPostingFeedPlayFinish");
        if (this.fragment.mHandler != null) {
            // The empty message carries only its code; what finishing does is left to the handler.
            this.fragment.mHandler.sendEmptyMessage(12001);
        } else {
            Log.d(this.fragment.TAG, "onPostingFeedPlayFinish, mHandler is null");
        }
    }

    /**
     * Only logs; the flag is not stored.
     */
    public void onDurationFinished(boolean pIsDurationFinished) {
        Log.d(this.fragment.TAG, "setIsDurationFinished = " + pIsDurationFinished);
    }
}
