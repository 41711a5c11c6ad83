/*
 * End callback for the select bar's hide animation. When the animation completes, it removes the
 * bar and starts showing the trimmer layout.
 */
package com.htc.trimslow.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideSelectBarAnimatorListener extends AnimatorListenerAdapter {
	
	final BaseVideoEditorActivity activity;

	HideSelectBarAnimatorListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	public void onAnimationEnd(Animator animation) {
		// GONE rather than INVISIBLE, so the bar no longer takes layout space.
		this.activity.mSelectBarLayout.setVisibility(View.GONE);
		this.activity.showTrimmerLayout();
	}
}
