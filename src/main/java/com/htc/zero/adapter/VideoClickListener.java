/*
 * Turns a tap on the video into an action chosen by the player's state. State 4 pauses and shows
 * the replay button and toolbar; state 5 triggers the replay button and hides the toolbar; state 6
 * or above triggers the replay button only; a lower state does nothing.
 */
package com.htc.zero.adapter;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

class VideoClickListener
  implements View.OnClickListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  VideoClickListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public void onClick(View view)
  {
    if (this.holder.mPlayer == null)
    {
      Log.d(IndividualShareViewerAdapter.TAG, "Get null media player handler");
    }
    else if (this.holder.mPlayer.getState() == 4)
    {
      this.holder.mPlayer.pause();
      if (this.holder.mBtnReplay != null)
        this.holder.mBtnReplay.setVisibility(0);
      this.holder.showVideoToolBar();
      if ((this.holder.mTextureView != null) && (this.holder.mVideoProgressBar != null))
      {
        // Tell the adapter where the video sits so it can place the progress bar
        Message message = new Message();
        message.what = 16;
        int[] location = new int[2];
        // getLocationInWindow fills x and then y, so location[1] is the top edge; for a view at
        // window y 320 that is 540 px tall, the bundle carries 320 and 540.
        this.holder.mTextureView.getLocationInWindow(location);
        Bundle bundle = new Bundle();
        bundle.putInt("texture_view_top", location[1]);
        bundle.putInt("texture_view_height", this.holder.mTextureView.getHeight());
        message.setData(bundle);
        message.obj = this.holder.mVideoProgressBar;
        this.holder.mAdapter.uiUpdateHandler.sendMessage(message);
      }
      else
      {
        Log.d(IndividualShareViewerAdapter.TAG, "texture view or progress bar is invalid.");
      }
    }
    else if (this.holder.mPlayer.getState() == 5)
    {
      // performClick runs whatever click listener the replay button has, as if the user had tapped
      // it.
      this.holder.mBtnReplay.performClick();
      this.holder.hideVideoToolBar();
    }
    else if (this.holder.mPlayer.getState() >= 6)
    {
      this.holder.mBtnReplay.performClick();
    }
  }
}
