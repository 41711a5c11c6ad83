/*
 * Finishes the event-name fade started by CollaborationPreviewPlayerListener. When the animation
 * ends, it sets the label to GONE, reaching the fragment through that listener's outer field.
 * Start and repeat do nothing.
 */
package com.htc.zero.fragment;

import android.view.View;
import android.view.animation.Animation;

class EventNameFadeOutListener implements
		Animation.AnimationListener {
	EventNameFadeOutListener(
			CollaborationPreviewPlayerListener collaborationviewerfragment_25) {
		parent = collaborationviewerfragment_25;
	}

	public void onAnimationEnd(Animation animation) {
		parent.outer.mEventNameTextView.setVisibility(View.GONE);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	final CollaborationPreviewPlayerListener parent;
}
