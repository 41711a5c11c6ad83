/*
 * Listener for the select bar's show animation; it waits until the animation ends before making
 * the activity's function button visible.
 */
package com.htc.trimslow.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowSelectBarAnimatorListener extends AnimatorListenerAdapter {
	
	final BaseVideoEditorActivity activity;

	ShowSelectBarAnimatorListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reveals the function button when the animation ends.
	 */
	public void onAnimationEnd(Animator animation) {
		this.activity.mButtonFunction.setVisibility(View.VISIBLE);
	}
}
