/*
 * Animator listener that moves the drawer on each frame. It scrolls the container to minus the
 * animated value; for example, a value of 120 scrolls to y = -120. It sets isOpened once the value
 * reaches mMin (false) or mMax (true). Values in between leave isOpened unchanged.
 */
package com.htc.zero.fragment;

import android.animation.ValueAnimator;

class DrawerPaddingUpdateListener implements
		ValueAnimator.AnimatorUpdateListener {
	DrawerPaddingUpdateListener(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public void onAnimationUpdate(ValueAnimator animation) {
		outer.mPaddingY = (Integer) animation.getAnimatedValue();
		outer.mContainer.scrollTo(0,
				-outer.mPaddingY);
		if (outer.mPaddingY == outer.mMin) {
			outer.isOpened = false;
		} else if (outer.mPaddingY == outer.mMax) {
			outer.isOpened = true;
		}
	}

	final CollaborationViewerFragment outer;
}
