/*
 * Retries a video: after notifying the handler, it releases the current video and rebuilds it from
 * mReplayUri.
 */
package com.htc.zero.adapter;

import android.view.View;

class RetryButtonClickListener
  implements View.OnClickListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  RetryButtonClickListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public void onClick(View view)
  {
    if (this.holder.mVideoPlayerAndAnimaHandler != null)
      this.holder.mVideoPlayerAndAnimaHandler.sendEmptyMessage(7);
    // Release runs before init, so the old video is torn down before the new one is set up.
    this.holder.releaseVideo();
    this.holder.initVideo(this.holder.mReplayUri);
  }
}
