package com.htc.trimslow.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowTrimmerAnimatorListener extends AnimatorListenerAdapter {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	ShowTrimmerAnimatorListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	/**
	 * The function button stays hidden until this animation finishes, then becomes visible.
	 */
	public void onAnimationEnd(Animator animation) {
		this.this$0.mButtonFunction.setVisibility(View.VISIBLE);
	}
}
