/*
 * Sets the replay button to VISIBLE (0) or GONE (8) from isVisible. That flag starts false, so the
 * button is hidden unless it has been set to true.
 */
package com.htc.zero.fragment;

class ReplayButtonVisibilityRunnable implements Runnable {
	ReplayButtonVisibilityRunnable(CollaborationViewerFragment fragment) {
		outer = fragment;
		isVisible = false;
	}

	public void run() {
		if (outer.mReplayButton != null) {
			outer.mReplayButton.setVisibility(isVisible ? 0 : 8);
		}
	}

	boolean isVisible;
	final CollaborationViewerFragment outer;
}
