/*
 * Runs the trimming screen on the same base editor, supplying trim-specific texts and error
 * dialogs. Playback positions are clamped to the range between the start and end thumbs, and
 * playing past the end pauses the video and pins the progress bar to the end. The task bundle
 * holds one trim sector for the trimmer service.
 */
package com.htc.trimslow.activity;

import android.content.Intent;
import android.os.Bundle;

import com.htc.trimslow.R;
import com.htc.trimslow.service.VideoTrimmerService;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.VideoFormatCheckResult;
import com.htc.trimslow.utils.VideoSectors;
import com.htc.trimslow.widget.ProgressConvertHelper;

/**
 * VideoTrimmerActivity.java<br>
 * trimmer activity
 *
 */
public class VideoTrimmerActivity extends BaseVideoEditorActivity {

	/** debug tag */
	private final static String TAG = VideoTrimmerActivity.class.getSimpleName();

	//=========================================
	// Override methods / Callbacks
	//=========================================

	@Override
	protected String getLoadingText() {
		return getString(R.string.dialog_starting_trimmer);
	}

	@Override
	protected String getTaskProgressText() {
		return getString(R.string.dialog_task_progress_trim);
	}

	@Override
	protected String getTaskProgressBodyText() {
		return getString(R.string.dialog_task_progress_body_trim);
	}

	@Override
	protected String getConfirmCancelText() {
		return getString(R.string.dialog_confirm_cancel_trim);
	}

	@Override
	protected String getConfirmCancelBodyText() {
		return getString(R.string.dialog_confirm_cancel_body_trim);
	}
	
	@Override
	protected String getConfirmCancelPreviousText() {
		return getString(R.string.dialog_confirm_cancel_previous_trim);
	}

	@Override
	protected String getConfirmCancelPreviousBodyText() {
		return getString(R.string.dialog_confirm_cancel_previous_body_trim);
	}

	/** error: video format error */
	@Override
	protected void showVideoFormatErrorDialog() {
		showErrorDialog(getString(R.string.error_unsupport_video),
				getString(R.string.error_unsupport_video_body_trim));
	}

	/** error: video not found */
	@Override
	protected void showVideoNotFoundErrorDialog() {
		showErrorDialog(getString(R.string.error_video_not_found_title),
				getString(R.string.error_video_not_found_message));
	}

	/** error: not enough sync samples */
	protected void showNotEnoughSyncSampleErrorDialog() {
		// The title reuses the cancel-confirmation string, and this method carries no @Override.
		showErrorDialog(getString(R.string.dialog_confirm_cancel_trim),
				getString(R.string.error_video_not_enough_sync_sample));
	}

	/** error: IO error during loading */
	@Override
	protected void showLoadingErrorDialog() {
		showErrorDialog(getString(R.string.error_trimming_error),
				getString(R.string.error_loading_error_io));
	}

	/** error: video is too short */
	@Override
	protected void showVideoTooShortErrorDialog() {
		showErrorDialog(getString(R.string.error_video_too_short),
				getString(R.string.error_video_too_short_body_trim));
	}

	/** error: insufficient heap memory */
	@Override
	protected void showInsufficientHeapMemoryErrorDialog() {
		showErrorDialog(getString(R.string.error_insufficient_memory),
				getString(R.string.error_insufficient_memory_body_trim));
	}

	@Override
	protected long fixPosition(long nPosition) {
		// Clamps a position into the trimmed range; with start 2000 and end 5000, 7000 becomes
		// 5000 and 1000 becomes 2000.
		return Math.min(Math.max(mStartTime, nPosition), mEndTime);
	}

	@Override
	protected long getMinimumTrimmerTime() {
		// The start and end thumbs must enclose at least 1000 ms.
		return 1000;
	}

	@Override
	protected void onRefreshPlaying(long nPosition) {
		// if the play position is out of region, pause and play from the
		// start position next time
		if (nPosition > mEndTime) {
			// Playback past the end pauses, marks the next play to start from the start time, and
			// puts the progress at the end thumb.
			pausePlayAndNextPlayFromStartTime();
			updateProgress(mEndTime);
		}
	}
	
	/**
	 * The flag is set only when the seek target lies beyond the end thumb, and cleared otherwise.
	 */
	@Override
	protected void onBeforeSeek(long direction) {
		// play from start time next time if seeking past the end
		mPlayFromStartTime = direction > mEndTime;
	}

	@Override
	protected void updateProgress(long progress) {
		// The start time and the current position are both converted against mDurationTime on a
		// 10000 scale before they reach the bar.
		mTrimmerBar.updateProgress(
			ProgressConvertHelper.getProgress(mStartTime, mDurationTime, 10000),
			ProgressConvertHelper.getProgress(progress, mDurationTime, 10000));
	}

	@Override
	protected Intent getServiceStartIntent() {
		return new Intent(this, VideoTrimmerService.class);
	}

	@Override
	protected Bundle getTaskBundle() {
		Log.d(TAG, "+++ getTaskBundle()");
		VideoSectors sectors = new VideoSectors();
		// When the end thumb sits at the far right, Long.MAX_VALUE replaces mEndTime, so the trim
		// runs to the end of the file.
		sectors.addTrimSector(mStartTime, mTrimmerBar.isEndThumbAtRightEnd() ? Long.MAX_VALUE : mEndTime);
		Bundle taskBundle = new Bundle();
		taskBundle.putString("KEY_FILE_URI_PATH", mInputUriPath);
		taskBundle.putString("KEY_FILE_PATH", mFilePath);
		taskBundle.putSerializable("KEY_SECTORS", sectors);
		Log.d(TAG, "--- getTaskBundle() - bundle: " + taskBundle);
		return taskBundle;
	}

	@Override
	protected void onPostCheckVideoFormat(VideoFormatCheckResult result) {
		// do nothing
	}

	// =========================================================================
	// Override method: should have subclass override
	// =========================================================================

	/**
	 * Update time text on the current position.
	 */
	@Override
	protected void updateTimeText() {
		// The text shows the start and end thumb times, not the playing position.
		mTrimmerBar.setTimeText(mStartTime, mEndTime);
	}
	
	@Override
	protected boolean shouldSeekEndResumePlay() {
		boolean ret = true;
		Log.d(TAG, "+++ shouldSeekEndResumePlay()");
		int current = getCurrentPosition();
		Log.d(TAG, "mEndTime: " + mEndTime
				+ "  mDurationTime: " + mDurationTime
				+ "  current: " + current);
		// Returns false only when the end thumb is short of the full duration and playback has
		// already reached it; with end 5000, duration 9000 and current 5000, play does not resume.
		if (mEndTime < mDurationTime && current >= mEndTime) {
			ret = false;
		}
		Log.d(TAG, "--- shouldSeekEndResumePlay() - ret: " + ret);
		return ret;
	}

	@Override
	protected void showIOErrorDialog() {
		showErrorDialog(getString(R.string.error_trimming_error),
				getString(R.string.error_trimming_error_io));
	}
	
	@Override
	protected void showStorageFullErrorDialog() {
		showErrorDialog(getString(R.string.error_storage_full),
				getString(R.string.error_storage_full_body_trim));
	}
	
	@Override
	protected void showHWCodecBusyErrorDialog() {
		// do nothing 
	}

	@Override
	protected void showSourceFileBrokenErrorDialog() {
		showErrorDialog(getString(R.string.error_trimming_error),
				getString(R.string.error_trimming_error_body));
	}

}
