package com.htc.trimslow.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BaseVideoEditorActivity$20 extends AnimatorListenerAdapter {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	BaseVideoEditorActivity$20(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Reveals the function button when the animation ends; 0 is View.VISIBLE.
	 */
	public void onAnimationEnd(Animator animation) {
		this.this$0.mButtonFunction.setVisibility(0);
	}
}
