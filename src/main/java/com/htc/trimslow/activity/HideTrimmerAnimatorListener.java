/*
 * End callback for the trimmer's hide animation. When the animation completes, it removes the
 * trimmer controls and starts showing the select bar.
 */
package com.htc.trimslow.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideTrimmerAnimatorListener extends AnimatorListenerAdapter {
	
	final BaseVideoEditorActivity activity;

	HideTrimmerAnimatorListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	public void onAnimationEnd(Animator animation) {
		// GONE rather than INVISIBLE, so the trimmer takes no layout space.
		this.activity.mTrimmerControlLayout.setVisibility(View.GONE);
		this.activity.showSelectBarLayout();
	}
}
