/*
 * On player stop, the holder sends its disable-keep-screen-on message, the same one
 * VideoPausedListener sends after a pause.
 */
package com.htc.zero.adapter;

import android.media.MediaPlayer;

import com.htc.zero.utils.OnPlayerStoppedListener;

class VideoStoppedListener
  implements OnPlayerStoppedListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  VideoStoppedListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public void onStop(MediaPlayer player)
  {
    this.holder.sendDisableKeepScreenOnMessage();
  }
}
