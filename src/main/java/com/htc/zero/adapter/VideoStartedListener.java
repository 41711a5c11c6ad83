/*
 * On player start, asks the holder to send its enable-keep-screen-on message; the pause and stop
 * listeners send the matching disable message.
 */
package com.htc.zero.adapter;

import android.media.MediaPlayer;

import com.htc.zero.utils.OnPlayerStartedListener;

class VideoStartedListener
  implements OnPlayerStartedListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  VideoStartedListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public void onStart(MediaPlayer player)
  {
    this.holder.sendEnableKeepScreenOnMessage();
  }
}
