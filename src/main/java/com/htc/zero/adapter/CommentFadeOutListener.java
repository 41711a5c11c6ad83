/*
 * Swaps the one-line comment while it is hidden: after the comment view's fade-out ends, it writes
 * the next item's primary and secondary text, then fades the parent view back to alpha 1 over 800
 * ms. CommentFadeInListener handles the end of that fade.
 */
package com.htc.zero.adapter;

import android.animation.Animator;
import android.view.View;

import com.htc.zero.fragment.ShareViewerLayoutFragment$ShareViewItem;

class CommentFadeOutListener
  implements Animator.AnimatorListener
{
  final IndividualShareViewerAdapter$ShareViewHolder holder;
  final View parentView;
  final ShareViewerLayoutFragment$ShareViewItem nextCommentInfo;

  CommentFadeOutListener(IndividualShareViewerAdapter$ShareViewHolder shareViewHolder, View parentView, ShareViewerLayoutFragment$ShareViewItem nextCommentInfo)
  {
    this.holder = shareViewHolder;
    this.parentView = parentView;
    this.nextCommentInfo = nextCommentInfo;
  }

  public void onAnimationCancel(Animator animator)
  {
  }

  public void onAnimationEnd(Animator animator)
  {
    // A null parent stops the chain here: the text is left unchanged and no fade-in starts.
    if (this.parentView != null)
    {
      this.holder.update1LineComment(this.nextCommentInfo.getPrimaryText(), this.nextCommentInfo.getSecondaryText());
      this.parentView.animate().alpha(1.0F).setDuration(800L).setListener(new CommentFadeInListener(this));
    }
  }

  public void onAnimationRepeat(Animator animator)
  {
  }

  public void onAnimationStart(Animator animator)
  {
  }
}
