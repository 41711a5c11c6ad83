package com.htc.trimslow.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * End callback for the trimmer's show animation, so the function button only becomes visible once
 * the animation has completed.
 */
class ShowTrimmerAnimatorListener extends AnimatorListenerAdapter {
	
	final BaseVideoEditorActivity activity;

	ShowTrimmerAnimatorListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	public void onAnimationEnd(Animator animation) {
		this.activity.mButtonFunction.setVisibility(View.VISIBLE);
	}
}
