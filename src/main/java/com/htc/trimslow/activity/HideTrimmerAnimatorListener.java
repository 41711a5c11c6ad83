package com.htc.trimslow.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class HideTrimmerAnimatorListener extends AnimatorListenerAdapter {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	HideTrimmerAnimatorListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Trimmer controls hide only once the animation ends, then the select bar is shown.
	 */
	public void onAnimationEnd(Animator animation) {
		this.this$0.mTrimmerControlLayout.setVisibility(8);
		this.this$0.showSelectBarLayout();
	}
}
