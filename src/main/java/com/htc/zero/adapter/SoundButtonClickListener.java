/*
 * Toggles the adapter-wide mute flag and applies it to the holder stored as the clicked button's
 * tag. It then saves the flag to preferences and adjusts the system media volume to match.
 */
package com.htc.zero.adapter;

import android.view.View;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.zero.videomanager.VolumeChangedHelper;

class SoundButtonClickListener
  implements View.OnClickListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  SoundButtonClickListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public void onClick(View view)
  {
    this.holder.mAdapter.mIsMute = (!this.holder.mAdapter.mIsMute);
    // Only an HtcImageButton with a tag is updated directly, and that tag must hold a
    // ShareViewHolder for the cast to succeed; without a tag, the flag is still toggled, saved and
    // applied to the volume.
    if ((view != null) && ((view instanceof HtcImageButton)) && (view.getTag() != null))
    {
      IndividualShareViewerAdapter$ShareViewHolder tagHolder = (IndividualShareViewerAdapter$ShareViewHolder)view.getTag();
      if (tagHolder != null)
        tagHolder.setMute(this.holder.mAdapter.mIsMute);
    }
    VolumeChangedHelper.saveMuteToPreferences(this.holder.mAdapter.mActivity, this.holder.mAdapter.mIsMute);
    VolumeChangedHelper.raiseSystemMediaVolume(this.holder.mAdapter.mActivity, this.holder.mAdapter.mIsMute);
  }
}
