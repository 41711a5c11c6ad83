/*
 * Reacts to a share view holder's MediaPlayer finishing preparation: it notifies the holder's
 * handler, drops any pending message 1001, resets the retry time, and then starts playback unless
 * the holder is paused. Mute is read from the adapter, so every holder follows one shared setting.
 */
package com.htc.zero.adapter;

import android.media.MediaPlayer;
import android.util.Log;

class AutoplayPreparedListener
  implements MediaPlayer.OnPreparedListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  AutoplayPreparedListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public void onPrepared(MediaPlayer player)
  {
    Log.d(IndividualShareViewerAdapter.TAG, "onPrepared()");
    if (this.holder.mVideoPlayerAndAnimaHandler != null)
    {
      this.holder.mVideoPlayerAndAnimaHandler.sendEmptyMessage(5);
      if (this.holder.mVideoPlayerAndAnimaHandler != null)
        this.holder.mVideoPlayerAndAnimaHandler.removeMessages(1001);
    }
    // -1 is written on every successful prepare, whether or not playback starts below.
    this.holder.mRetryStartTime = -1L;
    Log.d(IndividualShareViewerAdapter.TAG, String.format("mIsPaused = %s", new Object[] { Boolean.valueOf(this.holder.mIsPaused) }));
    if ((this.holder.mPlayer != null) && (!this.holder.mIsPaused))
    {
      Log.d(IndividualShareViewerAdapter.TAG, "AUTOPLAY: start()");
      // Mute is applied before either branch, so playback, or the message sent instead of it,
      // begins at the adapter-wide setting.
      this.holder.setMute(this.holder.mAdapter.mIsMute);
      if ((this.holder.mAdapter.isVideoLowVisibility()) && (this.holder.mVideoPlayerAndAnimaHandler != null))
      {
        this.holder.mVideoPlayerAndAnimaHandler.sendEmptyMessage(10);
      }
      else
      {
        this.holder.mPlayer.start();
        this.holder.showCover(false, 10);
      }
    }
  }
}
