/*
 * Checks a newly prepared video and sets up the trimmer from it. The duration comes from the
 * player, and an empty or too-short video gets an error dialog instead of setup. Otherwise start
 * and end times come from saved sectors or defaults and are pushed to the trimmer bar. Layout and
 * seeking are then posted to VideoPreparedLayoutRunnable before onVideoPrepared notifies the
 * activity.
 */
package com.htc.trimslow.activity;

import com.googlecode.mp4parser.authoring.tracks.VideoSector;
import com.htc.lib1.exo.wrap.IPlayer;
import com.htc.trimslow.utils.Log;
import com.galvetec.app.hyperlapse.widget.DelegateView;

import java.util.ArrayList;

class VideoPreparedListener implements IPlayer.OnPreparedListener {
	
	final BaseVideoEditorActivity activity;

	VideoPreparedListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	public void onPrepared() {
		Log.d(BaseVideoEditorActivity.TAG, "+++ VideoPlayer onPrepared()");
		this.activity.mDurationTime = (long) this.activity.mVideoPlayer.getDuration();
		Log.d(BaseVideoEditorActivity.TAG, "mDurationTime: " + this.activity.mDurationTime);
		// A zero or negative duration is treated as a failed load.
		if (this.activity.mDurationTime <= 0) {
			this.activity.showLoadingErrorDialog();
			Log.w(BaseVideoEditorActivity.TAG, "Video is zero lenght ?");
		} else if (this.activity.mDurationTime < 2000 && !(this.activity.mVideoPlayer instanceof DelegateView)) {
			this.activity.showVideoTooShortErrorDialog();
			Log.w(BaseVideoEditorActivity.TAG, "Video is too short");
		} else {
			// Saved sectors are applied only when mSectors exists and no progress dialog is
			// showing.
			if (!(this.activity.mSectors == null || this.activity.isProgressDialogShowing())) {
				ArrayList<VideoSector> sectorsSlm = this.activity.mSectors.getSlmSectors();
				ArrayList<VideoSector> sectorsTrim = this.activity.mSectors.getTrimSectors();
				// With exactly three slow-motion sectors, the middle one (index 1) gives the trim
				// range. Otherwise a single trim sector supplies it, and any other shape leaves
				// both times unchanged.
				if (sectorsSlm == null || sectorsSlm.size() != 3) {
					if (sectorsTrim != null && sectorsTrim.size() == 1) {
						this.activity.mStartTime = sectorsTrim.get(0).startTime;
						this.activity.mEndTime = sectorsTrim.get(0).endTime;
					}
				} else {
					this.activity.mStartTime = sectorsSlm.get(1).startTime;
					this.activity.mEndTime = sectorsSlm.get(1).endTime;
				}
			}
			// -1 marks an unset time: start falls back to 0 and end to the full duration, so -1
			// becomes 30000 for a 30000 ms video.
			this.activity.mStartTime = this.activity.mStartTime == -1 ? 0 : this.activity.mStartTime;
			this.activity.mEndTime = this.activity.mEndTime == -1 ? this.activity.mDurationTime : this.activity.mEndTime;
			Log.d(BaseVideoEditorActivity.TAG, "mStartTime: " + this.activity.mStartTime);
			Log.d(BaseVideoEditorActivity.TAG, "mEndTime: " + this.activity.mEndTime);
			Log.d(BaseVideoEditorActivity.TAG, "mLastPositionTime: " + this.activity.mLastPositionTime);
			Log.d(BaseVideoEditorActivity.TAG, "mLastPlayProgressIsHide: " + this.activity.mLastPlayProgressIsHide);
			this.activity.mTrimmerBar.setDuration(this.activity.mDurationTime);
			// Thumbs are limited so the selection cannot shrink below getMinimumTrimmerTime within
			// the video's duration.
			this.activity.mTrimmerBar.initThumbsMinOffset(this.activity.getMinimumTrimmerTime(), this.activity.mDurationTime);
			this.activity.updateTimeText();
			this.activity.mTrimmerBar.updateProgressPos(this.activity.mStartTime, this.activity.mEndTime);
			this.activity.mTrimmerBar.updateStartThumb(this.activity.mStartTime);
			this.activity.mTrimmerBar.updateEndThumb(this.activity.mEndTime);
			// Layout, mark restoring and seeking are deferred to the handler, so they run after
			// this callback returns.
			this.activity.mHandler.post(new VideoPreparedLayoutRunnable(this));
			// Hiding the played progress here matches the seek in VideoPreparedLayoutRunnable,
			// which uses the same flag.
			if (this.activity.mLastPlayProgressIsHide) {
				this.activity.mTrimmerBar.setShowPlayedProgress(false);
			}
			this.activity.onVideoPrepared();
			Log.d(BaseVideoEditorActivity.TAG, "--- VideoPlayer onPrepared()");
		}
	}
}
