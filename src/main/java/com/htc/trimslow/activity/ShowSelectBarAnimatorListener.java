package com.htc.trimslow.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ShowSelectBarAnimatorListener extends AnimatorListenerAdapter {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	ShowSelectBarAnimatorListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Reveals the function button when the animation ends; 0 is View.VISIBLE.
	 */
	public void onAnimationEnd(Animator animation) {
		this.this$0.mButtonFunction.setVisibility(0);
	}
}
