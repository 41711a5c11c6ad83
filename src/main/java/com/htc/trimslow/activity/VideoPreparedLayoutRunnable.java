package com.htc.trimslow.activity;

import android.view.ViewGroup;

class VideoPreparedLayoutRunnable implements Runnable {
	
	final /* synthetic */ VideoPreparedListener this$1;

	VideoPreparedLayoutRunnable(VideoPreparedListener this$1) {
		this.this$1 = this$1;
	}

	/**
	 * Runs after onPrepared returns: makes the player fill its parent (-1 is MATCH_PARENT),
	 * restores both trim marks, then seeks.
	 */
	public void run() {
		ViewGroup.LayoutParams lp = this.this$1.this$0.mVideoPlayer.getLayoutParams();
		lp.width = -1;
		lp.height = -1;
		this.this$1.this$0.mVideoPlayer.requestLayout();
		this.this$1.this$0.mTrimmerBar.setMarkPosition(this.this$1.this$0.mStartTime, true);
		this.this$1.this$0.mTrimmerBar.setMarkPosition(this.this$1.this$0.mEndTime, false);
		// A negative saved position means none; it is reset to -1 so the restore happens once.
		long time = 0;
		if (this.this$1.this$0.mLastPositionTime >= 0) {
			time = this.this$1.this$0.mLastPositionTime;
		}
		this.this$1.this$0.mLastPositionTime = -1;
		this.this$1.this$0.seekTo(time, !this.this$1.this$0.mLastPlayProgressIsHide);
		this.this$1.this$0.mActivityInitializer.achieve("prepare_video");
	}
}
