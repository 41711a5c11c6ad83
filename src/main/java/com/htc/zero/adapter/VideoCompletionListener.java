/*
 * Completion callback for a share video. It shows the cover, asks the holder's handler (code 0) to
 * show interactive options, sends analytics with the feed's collaborate and share ids and a
 * video_watched_in_full event, and always disables keep-screen-on.
 */
package com.htc.zero.adapter;

import android.media.MediaPlayer;
import android.util.Log;

import com.htc.zero.bi.BiUtils;
import com.htc.zeroediting.util.ApptentiveUtils;

import java.util.HashMap;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final IndividualShareViewerAdapter$ShareViewHolder holder;

    VideoCompletionListener(IndividualShareViewerAdapter$ShareViewHolder holder) {
        this.holder = holder;
    }

    public void onCompletion(MediaPlayer mp) {
        this.holder.showCover(true);
        // With a null player only the cover and keep-screen-on steps run; no message or event is
        // sent.
        if (mp != null) {
            Log.d(IndividualShareViewerAdapter.TAG, "AUTOPLAY: onCompletion()");
            this.holder.mVideoPlayerAndAnimaHandler.sendEmptyMessage(0);
            // Capacity 2 matches the two ids put into the map.
            HashMap<String, Object> biMap = new HashMap<>(2);
            biMap.put("collaborate_id", this.holder.mAdapter.mFeed.getCollaborateId());
            biMap.put("share_id", this.holder.mAdapter.mFeed.getShareId());
            BiUtils.sendBiData("sharefeed", "individual", "complete", biMap);
            ApptentiveUtils.sendEvent(this.holder.mAdapter.mActivity, "video_watched_in_full");
        }
        this.holder.sendDisableKeepScreenOnMessage();
    }
}
