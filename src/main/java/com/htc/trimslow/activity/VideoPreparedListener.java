package com.htc.trimslow.activity;

import com.googlecode.mp4parser.authoring.tracks.VideoSector;
import com.htc.lib1.exo.wrap.IPlayer;
import com.htc.trimslow.utils.Log;
import com.galvetec.app.hyperlapse.widget.DelegateView;

import java.util.ArrayList;

class VideoPreparedListener implements IPlayer.OnPreparedListener {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	VideoPreparedListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Validates the duration, settles the trim range, then lays out the trimmer before the
	 * deferred seek.
	 */
	public void onPrepared() {
		Log.d(BaseVideoEditorActivity.TAG, "+++ VideoPlayer onPrepared()");
		this.this$0.mDurationTime = (long) this.this$0.mVideoPlayer.getDuration();
		Log.d(BaseVideoEditorActivity.TAG, "mDurationTime: " + this.this$0.mDurationTime);
		// A zero or negative duration is treated as an unloadable video.
		if (this.this$0.mDurationTime <= 0) {
			this.this$0.showLoadingErrorDialog();
			Log.w(BaseVideoEditorActivity.TAG, "Video is zero lenght ?");
		} else if (this.this$0.mDurationTime < 2000 && !(this.this$0.mVideoPlayer instanceof DelegateView)) {
			this.this$0.showVideoTooShortErrorDialog();
			Log.w(BaseVideoEditorActivity.TAG, "Video is too short");
		} else {
			// Saved sectors override the range only when present and no progress dialog is
			// showing.
			if (!(this.this$0.mSectors == null || this.this$0.isProgressDialogShowing())) {
				ArrayList<VideoSector> sectorsSlm = this.this$0.mSectors.getSlmSectors();
				ArrayList<VideoSector> sectorsTrim = this.this$0.mSectors.getTrimSectors();
				// With exactly three slow-motion sectors the middle one gives the range; otherwise
				// a single trim sector does. Any other shape leaves start and end unchanged.
				if (sectorsSlm == null || sectorsSlm.size() != 3) {
					if (sectorsTrim != null && sectorsTrim.size() == 1) {
						this.this$0.mStartTime = sectorsTrim.get(0).startTime;
						this.this$0.mEndTime = sectorsTrim.get(0).endTime;
					}
				} else {
					this.this$0.mStartTime = sectorsSlm.get(1).startTime;
					this.this$0.mEndTime = sectorsSlm.get(1).endTime;
				}
			}
			BaseVideoEditorActivity baseVideoEditorActivity = this.this$0;
			// -1 means unset: start falls back to 0 and end to the full duration, so a 10000 ms
			// clip gets 0..10000.
			long time = this.this$0.mStartTime == -1 ? 0 : this.this$0.mStartTime;
			baseVideoEditorActivity.mStartTime = time;
			baseVideoEditorActivity = this.this$0;
			time = this.this$0.mEndTime == -1 ? this.this$0.mDurationTime : this.this$0.mEndTime;
			baseVideoEditorActivity.mEndTime = time;
			Log.d(BaseVideoEditorActivity.TAG, "mStartTime: " + this.this$0.mStartTime);
			Log.d(BaseVideoEditorActivity.TAG, "mEndTime: " + this.this$0.mEndTime);
			Log.d(BaseVideoEditorActivity.TAG, "mLastPositionTime: " + this.this$0.mLastPositionTime);
			Log.d(BaseVideoEditorActivity.TAG, "mLastPlayProgressIsHide: " + this.this$0.mLastPlayProgressIsHide);
			// The trimmer gets the duration and minimum range before its thumbs are positioned.
			this.this$0.mTrimmerBar.setDuration(this.this$0.mDurationTime);
			this.this$0.mTrimmerBar.initThumbsMinOffset(this.this$0.getMinimumTrimmerTime(), this.this$0.mDurationTime);
			this.this$0.updateTimeText();
			this.this$0.mTrimmerBar.updateProgressPos(this.this$0.mStartTime, this.this$0.mEndTime);
			this.this$0.mTrimmerBar.updateStartThumb(this.this$0.mStartTime);
			this.this$0.mTrimmerBar.updateEndThumb(this.this$0.mEndTime);
			// Layout and seek run in a posted runnable, after this callback returns.
			this.this$0.mHandler.post(new VideoPreparedLayoutRunnable(this));
			if (this.this$0.mLastPlayProgressIsHide) {
				this.this$0.mTrimmerBar.setShowPlayedProgress(false);
			}
			this.this$0.onVideoPrepared();
			Log.d(BaseVideoEditorActivity.TAG, "--- VideoPlayer onPrepared()");
		}
	}
}
