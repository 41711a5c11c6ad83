/*
 * Sets the holder's sound button drawable from a flag captured at construction; as a Runnable it
 * can run later with that value fixed.
 */
package com.htc.zero.adapter;

import com.htc.zero.R;

class SoundButtonIconUpdater
  implements Runnable
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;
  final boolean isButtonMute;

  SoundButtonIconUpdater(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder, boolean isButtonMute)
  {
    this.holder = shareViewHolder;
    this.isButtonMute = isButtonMute;
  }

  public void run()
  {
    if (this.holder.mSoundButton != null)
    {
      // A true flag shows share_video_sound_on and false shows share_video_sound_off; a null
      // button is skipped.
      if (this.isButtonMute)
      {
        this.holder.mSoundButton.setImageResource(R.drawable.share_video_sound_on);
        return;
      }
      this.holder.mSoundButton.setImageResource(R.drawable.share_video_sound_off);
    }
  }
}
