/*
 * Forwards a player pause to the holder, which sends its disable-keep-screen-on message;
 * VideoStoppedListener does the same, and VideoStartedListener sends the enable message.
 */
package com.htc.zero.adapter;

import android.media.MediaPlayer;

import com.htc.zero.utils.OnPlayerPausedListener;

class VideoPausedListener
  implements OnPlayerPausedListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  VideoPausedListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public void onPause(MediaPlayer player)
  {
    this.holder.sendDisableKeepScreenOnMessage();
  }
}
