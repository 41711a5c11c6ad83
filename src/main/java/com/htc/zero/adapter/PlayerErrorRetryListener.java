/*
 * Error callback for a share view holder's video player: it releases the video, then either
 * schedules a replay or shows the error text through the holder's handler. Errors whose previous
 * player state is below 3 are retried with message 8 after 200 ms each time, for up to 3000 ms
 * after the first failure. That start time is kept in the holder's mRetryStartTime. Later errors,
 * and errors from state 3 or above, send message 6 instead. Keep-screen-on is disabled on every
 * path.
 */
package com.htc.zero.adapter;

import android.media.MediaPlayer;
import android.util.Log;

import com.htc.zero.utils.OnPlayerErrorListener;

class PlayerErrorRetryListener implements OnPlayerErrorListener {
    final IndividualShareViewerAdapter$ShareViewHolder holder;

    PlayerErrorRetryListener(IndividualShareViewerAdapter$ShareViewHolder holder) {
        this.holder = holder;
    }

    public boolean onError(MediaPlayer mp, int what, int extra, int preState) {
        Log.e(IndividualShareViewerAdapter.TAG, String.format("MP.onError(%s, %s), preState = %s", new Object[]{Integer.valueOf(what), Integer.valueOf(extra), Integer.valueOf(preState)}));
        this.holder.releaseVideo();
        if (preState < 3) {
            // A start time of 0 or less means no retry is in progress; -1 is written on timeout
            // here, and by the handler when there is no replay URI.
            if (this.holder.mRetryStartTime <= 0) {
                Log.i(IndividualShareViewerAdapter.TAG, "[Mp.onError], try to restart at first time.");
                this.holder.mRetryStartTime = System.currentTimeMillis();
                if (this.holder.mVideoPlayerAndAnimaHandler != null) {
                    this.holder.mVideoPlayerAndAnimaHandler.sendEmptyMessageDelayed(8, 200);
                } else {
                    Log.w(IndividualShareViewerAdapter.TAG, "Mp.onError] mUIHandler is null.");
                }
            } else if (System.currentTimeMillis() - this.holder.mRetryStartTime > 3000) {
                Log.i(IndividualShareViewerAdapter.TAG, "[Mp.onError], time out, stop retrying");
                this.holder.mRetryStartTime = -1;
                if (this.holder.mVideoPlayerAndAnimaHandler != null) {
                    this.holder.mVideoPlayerAndAnimaHandler.sendEmptyMessage(6);
                }
            } else {
                Log.i(IndividualShareViewerAdapter.TAG, "[Mp.onError], retry again");
                if (this.holder.mVideoPlayerAndAnimaHandler != null) {
                    this.holder.mVideoPlayerAndAnimaHandler.sendEmptyMessageDelayed(8, 200);
                } else {
                    Log.w(IndividualShareViewerAdapter.TAG, "Mp.onError] mUIHandler is null.");
                }
            }
        } else {
            // A failure from state 3 or above is not retried and the start time is left untouched.
            Log.d(IndividualShareViewerAdapter.TAG, "[Mp.onError], do not need to retry, pre-playerState = " + preState);
            if (this.holder.mVideoPlayerAndAnimaHandler != null) {
                this.holder.mVideoPlayerAndAnimaHandler.sendEmptyMessage(6);
            }
        }
        this.holder.sendDisableKeepScreenOnMessage();
        return true;
    }
}
