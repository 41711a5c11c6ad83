/*
 * When the animation that hides the loading view ends, the view is set INVISIBLE (4), which keeps
 * its layout space, and the holder's hide-animating flag goes back to false.
 */
package com.htc.zero.adapter;

import android.view.animation.Animation;

class LoadingFadeOutListener
  implements Animation.AnimationListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  LoadingFadeOutListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public void onAnimationEnd(Animation animation)
  {
    this.holder.mVideoLoadingView.setVisibility(4);
    this.holder.mIsHideLoadingViewAnimating = false;
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }
}
