package com.htc.zero.adapter;

import com.htc.zero.utils.ae;

/**
 * Used by message 6: the loading animation is hidden first, and the error panel becomes visible
 * only in the epilogue.
 */
class IndividualShareViewerAdapter$ShareViewHolder$VideoPlayerAndAnimationHandler$1 implements ae {
    final IndividualShareViewerAdapter$ShareViewHolder$VideoPlayerAndAnimationHandler this$2;

    IndividualShareViewerAdapter$ShareViewHolder$VideoPlayerAndAnimationHandler$1(IndividualShareViewerAdapter$ShareViewHolder$VideoPlayerAndAnimationHandler this$2) {
        this.this$2 = this$2;
    }

    public void prologue() {
    }

    public void doAnimate() {
        this.this$2.this$1.startHideLoadingAnimation();
    }

    public void epilogue() {
        this.this$2.this$1.mErrorMsgPanel.setVisibility(0);
    }
}
