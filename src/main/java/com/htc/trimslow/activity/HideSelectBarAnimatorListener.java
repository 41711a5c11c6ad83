package com.htc.trimslow.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class HideSelectBarAnimatorListener extends AnimatorListenerAdapter {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	HideSelectBarAnimatorListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Reverse transition: hides the select bar after the animation, then shows the trimmer.
	 */
	public void onAnimationEnd(Animator animation) {
		this.this$0.mSelectBarLayout.setVisibility(8);
		this.this$0.showTrimmerLayout();
	}
}
