/*
 * Second half of video preparation, posted by VideoPreparedListener. It fills the parent with the
 * player, restores the trim marks, seeks to the saved or zero position and marks prepare_video
 * achieved.
 */
package com.htc.trimslow.activity;

import android.view.ViewGroup;

class VideoPreparedLayoutRunnable implements Runnable {
	
	final VideoPreparedListener listener;

	VideoPreparedLayoutRunnable(VideoPreparedListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs after onPrepared returns: makes the player fill its parent,
	 * restores both trim marks, then seeks.
	 */
	public void run() {
		ViewGroup.LayoutParams lp = this.listener.activity.mVideoPlayer.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		this.listener.activity.mVideoPlayer.requestLayout();
		this.listener.activity.mTrimmerBar.setMarkPosition(this.listener.activity.mStartTime, true);
		this.listener.activity.mTrimmerBar.setMarkPosition(this.listener.activity.mEndTime, false);
		long time = 0;
		// A negative mLastPositionTime means no saved position, so the seek goes to 0. For
		// example, -1 seeks to 0 and 5000 seeks to 5000.
		if (this.listener.activity.mLastPositionTime >= 0) {
			time = this.listener.activity.mLastPositionTime;
		}
		// Reset to -1 so the saved position is used only once.
		this.listener.activity.mLastPositionTime = -1;
		// The second argument is true only while the played progress is not hidden.
		this.listener.activity.seekTo(time, !this.listener.activity.mLastPlayProgressIsHide);
		this.listener.activity.mActivityInitializer.achieve("prepare_video");
	}
}
