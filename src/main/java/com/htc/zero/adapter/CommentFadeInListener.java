/*
 * Ends the comment swap that CommentFadeOutListener starts: when the 800 ms fade back to full
 * alpha finishes, message 9 is queued on the holder's handler 3400 ms later.
 */
package com.htc.zero.adapter;

import android.animation.Animator;
import android.util.Log;

class CommentFadeInListener
  implements Animator.AnimatorListener
{
  final CommentFadeOutListener listener;

  CommentFadeInListener(CommentFadeOutListener fadeOutListener)
  {
    this.listener = fadeOutListener;
  }

  public void onAnimationCancel(Animator animator)
  {
  }

  public void onAnimationEnd(Animator animator)
  {
    Log.d(IndividualShareViewerAdapter.TAG, "on Fade Out animation end");
    if (this.listener.holder.mVideoPlayerAndAnimaHandler != null)
    {
      // The holder is reached through the fade-out listener; without a handler nothing further is
      // queued and only a log line is written.
      this.listener.holder.mVideoPlayerAndAnimaHandler.sendEmptyMessageDelayed(9, 3400L);
      return;
    }
    Log.d(IndividualShareViewerAdapter.TAG, "mUIHandler is null!");
  }

  public void onAnimationRepeat(Animator animator)
  {
  }

  public void onAnimationStart(Animator animator)
  {
  }
}
