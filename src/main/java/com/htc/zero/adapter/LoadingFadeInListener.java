/*
 * When the animation that shows the loading indicator ends, the loading view is set VISIBLE (0)
 * and the holder's show-animating flag is cleared to false.
 */
package com.htc.zero.adapter;

import android.view.animation.Animation;

class LoadingFadeInListener
  implements Animation.AnimationListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;

  LoadingFadeInListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder)
  {
    this.holder = shareViewHolder;
  }

  public void onAnimationEnd(Animation animation)
  {
    this.holder.mVideoLoadingView.setVisibility(0);
    this.holder.mIsShowLoadingViewAnimating = false;
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }
}
