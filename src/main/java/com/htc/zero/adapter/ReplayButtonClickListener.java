/*
 * Replays a holder's video. With a live player it restarts playback in place; otherwise it
 * rebuilds the player from mReplayUri. In both cases it then logs a replay analytics event
 * carrying the feed's collaborate and share ids.
 */
package com.htc.zero.adapter;

import android.view.View;

import com.htc.zero.bi.BiUtils;

import java.util.HashMap;

class ReplayButtonClickListener
  implements View.OnClickListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  ReplayButtonClickListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public void onClick(View view)
  {
    if (this.holder.mPlayer != null)
    {
      // The clicked view itself is hidden with GONE, which also frees its layout space.
      view.setVisibility(8);
      this.holder.clearInteractiveOptions();
      this.holder.mPlayer.start();
      if (this.holder.mAdapter.uiUpdateHandler != null)
        this.holder.mAdapter.uiUpdateHandler.sendEmptyMessage(17);
      this.holder.showCover(false, 500);
    }
    else
    {
      // No player left: rebuild it from the replay uri
      this.holder.releaseVideo();
      this.holder.initVideo(this.holder.mReplayUri);
    }
    // Capacity 2 matches the two keys put below.
    HashMap<String, Object> biData = new HashMap<String, Object>(2);
    biData.put("collaborate_id", this.holder.mAdapter.mFeed.getCollaborateId());
    biData.put("share_id", this.holder.mAdapter.mFeed.getShareId());
    BiUtils.sendBiData("sharefeed", "individual", "replay", biData);
  }
}
