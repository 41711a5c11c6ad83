/*
 * Runs the slow-motion editing screen on top of a base video editor activity. The format check
 * supplies a recover factor that is handed to the player, and preparing the video creates a
 * three-segment speed recorder unless one was restored. Once init completes, a select-bar speed
 * controller picks the chosen speed, and every change it reports rewrites three records: the
 * recover speed before the trimmed start, the chosen speed between start and end, and the recover
 * speed after the end. During playback the player speed follows the playing position. When the
 * task runs, the records become slow-motion sectors in a bundle for the slow-motion service, and
 * the recorder, factor and last speed are saved across recreation.
 */
package com.htc.trimslow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.mp4parser.authoring.tracks.VideoSector;
import com.htc.lib1.cc.util.ActionBarUtil;
import com.htc.trimslow.R;
import com.htc.trimslow.service.VideoSlowMotionService;
import com.htc.trimslow.utils.CustomizationUtils;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.VideoFormatCheckResult;
import com.htc.trimslow.utils.VideoSectors;
import com.htc.trimslow.utils.videoslowmotion.ISpeedRecorder;
import com.htc.trimslow.utils.videoslowmotion.SelectBarSpeedController;
import com.htc.trimslow.utils.videoslowmotion.SpeedController;
import com.htc.trimslow.utils.videoslowmotion.SpeedRecord;
import com.htc.trimslow.utils.videoslowmotion.ThreeSegmentSpeedRecorder;
import com.htc.trimslow.utils.videoslowmotion.VideoSpeed;
import com.htc.trimslow.widget.SelectBar;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoSlowMotionActivity.java<br>
 * Slow Motion activity
 *
 */
public class VideoSlowMotionActivity extends BaseVideoEditorActivity {

	//===============================
	// Definition of constant strings
	//===============================

	/** debug tag */
	static final String TAG = VideoSlowMotionActivity.class.getSimpleName();
	/** bundle key for Slow Motion speed record */
	private static final String SAVEKEY_SPEED_RECORDER = "SAVEKEY_SPEED_RECORD";
	/** bundle key for the recover factor */
	private static final String SAVEKEY_RECOVER_FACTOR = "SAVEKEY_RECOVER_FACTOR";
	/** bundle key for the last selected speed */
	private static final String SAVEKEY_LAST_SPEED = "SAVEKEY_LAST_SPEED";

	//================================
	// Member variables
	//================================

	/** Tells whether shows the quick tip hint texts (ex. pinch to slow down) */
	private boolean mIsQuickTipsShown = true;
	/** gesture detector */
	protected GestureDetector mGestureDetector;
	/** Slow motion speed recorder */
	private ISpeedRecorder mSpeedRecorder;
	/** speed controller */
	SpeedController mSpeedController;
	/** time factor to recover the full speed */
	private long mRecoverFactor;
	/** remember last speed to restore when configuration change or relaunch activity */
	private VideoSpeed mLastSpeed;
	/** Current video speed, used to limited redundant notify */
	private VideoSpeed mCurrentVideoSpeed;
	/** Tells whether it's a Google slow motion video */
	private boolean mIsGoogleSlowMotionVideo;

	//===============================
	// Override methods / Callbacks
	//===============================

	@Override
	protected boolean allowEdit() {
		// The flag is returned unchanged, but a false result first shows a long toast and logs a
		// warning.
		boolean isAllowSlmDevice = CustomizationUtils.isAllowSlmDevice();
		if (!isAllowSlmDevice) {
			String errMsg = "This device does not support slow motion edit";
			Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
			Log.w(TAG, errMsg);
		}
		return isAllowSlmDevice;
	}

	@Override
	protected void onLoadUI() {
		// The vertical select bar is inflated into the existing container, which is then anchored
		// above the bottom footer.
		getLayoutInflater().inflate(R.layout.select_bar_vertical, mSelectBarLayout);
		mCurrentSpeedLayout = (LinearLayout) findViewById(R.id.current_speed_layout);
		mCurrentSpeedTextView = (TextView) findViewById(R.id.current_speed_popup_text);
		mEstimatedVideoDurationTime = (TextView) findViewById(R.id.estimated_video_duration_time);
		mSelectBar = (SelectBar) findViewById(R.id.select_bar);
		mSpeedTextContainer = (LinearLayout) mSelectBarLayout.findViewById(R.id.speed_text_container);

		((RelativeLayout.LayoutParams)mSelectBarLayout.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.footer_bottom);
		mSelectBar.setDisplayMode(SelectBar.DisplayMode.VERTICAL);
		// The action bar height is added to the top margins of both the bar and its label column,
		// so the two stay aligned with each other below the action bar.
		int actionBarHeight = ActionBarUtil.getActionBarHeight(this, false);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)mSelectBar.getLayoutParams();
		mlp.topMargin += actionBarHeight;
		mlp = (ViewGroup.MarginLayoutParams)mSpeedTextContainer.getLayoutParams();
		mlp.topMargin += actionBarHeight;

		// The select bar stays invisible until onInitComplete has a controller and speed labels to
		// show.
		mQuickTips.setVisibility(View.VISIBLE);
		mSelectBarLayout.setVisibility(View.INVISIBLE);
		mTrimmerControlLayout.setVisibility(View.VISIBLE);
		mGestureDetector = new GestureDetector(this, mGestureListener);
		// The quick tips hide after 5000 ms; if a fling already dismissed them, the flag in
		// dismissQuickTips makes this call do nothing.
		mQuickTips.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissQuickTips();
			}
		}, 5000);

		strategySetTouchListener();

		// Touches on the speed labels feed only the gesture detector, so a fling there changes
		// speed the same way as on the video, and the touch is always consumed.
		mSpeedTextContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	/**
	 * Sets the touch listener of the video container.
	 */
	private void strategySetTouchListener() {
		// Every event on the video goes to the gesture detector for flings; the pinch tracking
		// below only writes log lines and never changes the speed.
		mVideoContainer.setOnTouchListener(new View.OnTouchListener() {
			static final int NONE = 0;
			static final int ZOOM = 2;
			int mode = NONE;
			float baseDist = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					mode = NONE;
					break;
				}
				// When an extra finger lands, the distance between the first and last pointer
				// becomes the base; for example, pointers at (0,0) and (300,400) give 500.
				case MotionEvent.ACTION_POINTER_DOWN: {
					mode = ZOOM;
					float x1 = event.getX(0);
					float y1 = event.getY(0);
					float x2 = event.getX(event.getPointerCount() - 1);
					float y2 = event.getY(event.getPointerCount() - 1);

					baseDist = (float) Math.sqrt(((x1 - x2) * (x1 - x2))
							+ ((y1 - y2) * (y1 - y2)));
					break;
				}

				case MotionEvent.ACTION_POINTER_UP: {
					mode = NONE;
					break;
				}

				// For each adjacent pointer pair, the log gets how far their distance is from the
				// base distance, truncated to an int.
				case MotionEvent.ACTION_MOVE: {
					String log = "touch point index: ";
					for (int i = 1; i < event.getPointerCount(); i++) {
						float diffX = event.getX(i) - event.getX(i - 1);
						float diffY = event.getY(i) - event.getY(i - 1);
						float dist = (float)Math.sqrt(diffX * diffX + diffY * diffY);
						log += (int)Math.abs(baseDist - dist) + " ";
					}
					Log.v(TAG, log);

					if (mode == ZOOM) {
						float x1 = event.getX(0);
						float y1 = event.getY(0);
						float x2 = event.getX(event.getPointerCount() - 1);
						float y2 = event.getY(event.getPointerCount() - 1);
						float dist = (float) Math.sqrt((x1 - x2)
								* (x1 - x2) + (y1 - y2) * (y1 - y2));
						// A change of more than 100 pixels from the base distance only logs "on
						// pinch".
						if (Math.abs(baseDist - dist) > 100) {
							Log.v(TAG, "on pinch");
						}
					}
					break;
				} //end of "case MotionEvent.ACTION_MOVE:"

				} //end of "switch (event.getAction() & MotionEvent.ACTION_MASK) {"
				// Returning true keeps later events of the gesture coming to this listener.
				return true;
			}
		});
	}

	/**
	 * A trim-only result is turned into "not supported", so this screen rejects such files;
	 * otherwise the file's slow-motion scale becomes the recover factor.
	 */
	@Override
	protected void onPostCheckVideoFormat(VideoFormatCheckResult result) {
		// get recover factor from file
		if (result.getResult() == VideoFormatCheckResult.Type.TRIM_ONLY) {
			result.setResult(VideoFormatCheckResult.Type.FILE_NOT_SUPPORT);

		} else {
			mRecoverFactor = result.getSlmScale();
			Log.d(TAG, "mRecoverFactor: " + mRecoverFactor);
			mVideoPlayer.setRecoverMultiplier(mRecoverFactor);
		
			mIsGoogleSlowMotionVideo = result.isGoogleSlowMotionVideo();
			Log.d(TAG, "mIsGoogleSlowMotionVideo: " + mIsGoogleSlowMotionVideo);
			if (mIsGoogleSlowMotionVideo) {
				mVideoPlayer.setIsGoogleSlowMotionVideo(true);
			}
		}
	}

	@Override
	protected void onResume() {
		// Clearing mCurrentVideoSpeed makes the next setVideoSpeed reach the player even when the
		// speed object is unchanged.
		super.onResume();

		// set speed back to previous records
		mCurrentVideoSpeed = null;
		setEncodeDelay(false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The service is told to delay encoding while the screen is paused; onResume sends false
		// to lift the delay.
		setEncodeDelay(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// record speed adjustment when pause
		outState.putParcelable(SAVEKEY_SPEED_RECORDER, mSpeedRecorder);
		// The recorder and factor saved here are read back in onRestoreState, and onVideoPrepared
		// then keeps the restored recorder.
		outState.putLong(SAVEKEY_RECOVER_FACTOR, mRecoverFactor);
		// The speed saved as the last speed is null when the controller was not created yet;
		// onInitComplete then falls back to the last speed in the list.
		outState.putParcelable(SAVEKEY_LAST_SPEED,
				mSpeedController != null ? mSpeedController.current() : null);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);

		if (savedInstanceState != null) {
			// Any of these may come back null or zero if they were not saved; a null recorder is
			// replaced in onVideoPrepared.
			mSpeedRecorder = (ISpeedRecorder) savedInstanceState.getParcelable(SAVEKEY_SPEED_RECORDER);
			mRecoverFactor = savedInstanceState.getLong(SAVEKEY_RECOVER_FACTOR);
			mLastSpeed = savedInstanceState.getParcelable(SAVEKEY_LAST_SPEED);
			if (null != mSpeedRecorder) {
				SpeedRecord.dumpRecords(mSpeedRecorder.getRecordList());
			}
		}
	}

	@Override
	protected String getLoadingText() {
		return getString(R.string.dialog_starting_slow);
	}

	@Override
	protected String getTaskProgressText() {
		return getString(R.string.dialog_task_progress_slow);
	}

	@Override
	protected String getTaskProgressBodyText() {
		return getString(R.string.dialog_task_progress_body_slow);
	}

	@Override
	protected String getConfirmCancelText() {
		return getString(R.string.dialog_confirm_cancel_slow);
	}

	@Override
	protected String getConfirmCancelBodyText() {
		return getString(R.string.dialog_confirm_cancel_body_slow);
	}
	
	@Override
	protected String getConfirmCancelPreviousText() {
		return getString(R.string.dialog_confirm_cancel_previous_slow);
	}

	@Override
	protected String getConfirmCancelPreviousBodyText() {
		return getString(R.string.dialog_confirm_cancel_previous_body_slow);
	}

	/**
	 * error: video format error
	 */
	@Override
	protected void showVideoFormatErrorDialog() {
		showErrorDialog(getString(R.string.error_unsupport_video),
				getString(R.string.error_unsupport_video_body_slow));
	}

	/** error: file not found */
	@Override
	protected void showVideoNotFoundErrorDialog() {
		showErrorDialog(getString(R.string.error_video_not_found_title),
				getString(R.string.error_video_not_found_message));
	}

	/** error: IO error during loading */
	@Override
	protected void showLoadingErrorDialog() {
		showErrorDialog(getString(R.string.error_adjusting_error),
				getString(R.string.error_loading_error_io));
	}
	
	/** error: video is too short */
	@Override
	protected void showVideoTooShortErrorDialog() {
		showErrorDialog(getString(R.string.error_video_too_short),
				getString(R.string.error_video_too_short_body_slow));
	}

	/** error: insufficient heap memory */
	@Override
	protected void showInsufficientHeapMemoryErrorDialog() {
		showErrorDialog(getString(R.string.error_insufficient_memory),
				getString(R.string.error_insufficient_memory_body_slow));
	}

	/** error: file is broken */
	@Override
	protected void showSourceFileBrokenErrorDialog() {
		showErrorDialog(getString(R.string.error_adjusting_error),
				getString(R.string.error_adjusting_error_body));
	}

	/** error: IO error */
	@Override
	protected void showIOErrorDialog() {
		showErrorDialog(getString(R.string.error_adjusting_error),
				getString(R.string.error_adjusting_error_io));
	}

	/** error: storage is full */
	@Override
	protected void showStorageFullErrorDialog() {
		showErrorDialog(getString(R.string.error_storage_full),
				getString(R.string.error_storage_full_body_slow));
	}

	/** error: hardware codec is busy */
	@Override
	protected void showHWCodecBusyErrorDialog() {
		showErrorDialog(getString(R.string.error_hardware_codec_busy),
				getString(R.string.error_hardware_codec_busy_body_slow));
	}

	@Override
	protected void onBeforeStartPlay() {
		// The player speed is set for the start position before playback begins, so the first
		// frames already play at the right speed.
		updateVideoSpeed(getCurrentPosition());
	}

	/**
	 * With a recover factor of 4 the offset is 12000.
	 */
	@Override
	protected long getStartTimeOffset() {
		// three seconds, scaled by the recover factor
		return 3000 * mRecoverFactor;
	}
	
	/** Notify here because video preview layout has locked at this point */
	@Override
	protected void onVideoPrepared() {
		// The recorder is built from mDurationTime only when none was restored, so saved records
		// survive recreation.
		if (mSpeedRecorder == null) {
			mSpeedRecorder = new ThreeSegmentSpeedRecorder(mDurationTime);
		}
		// "null" for dealing with pause-resume case to let subsequent code
		// activate update action
		mCurrentVideoSpeed = null;
	}

	@Override
	protected void onInitComplete() {
		Log.d(TAG, "+++ onInitComplete()");
		// The controller wraps the select bar with the recover factor, and its listener rewrites
		// the speed records on each change.
		mSpeedController = new SelectBarSpeedController(mSelectBar,
				mRecoverFactor, true);
		mSpeedController.setOnSpeedChangeListener(mOnSpeedChangeListener);
		List<VideoSpeed> speedList = mSpeedController.getSpeedList();
		// A null or empty list returns early, leaving the select bar hidden and writing no
		// records.
		if (speedList == null) {
			Log.w(TAG, "Empty speed list. Abnormal");
			return;
		}

		int speedCount = speedList.size();
		if (speedCount <= 0) {
			Log.w(TAG, "Empty speed list. Abnormal");
			return;
		}

		// The do-while(false) block runs its body exactly once.
		do {
			if (mSectors != null && !isProgressDialogShowing()) {
				// update slow motion speed if task success
				ArrayList<VideoSector> vecSlmSectors = mSectors
						.getSlmSectors();
				// Only a result with exactly three sectors is read; the middle sector's scale of
				// 0.25, 0.5 or 1 maps to "1", "1/2" or "1/4", and any other scale leaves
				// mLastSpeed as it was.
				if (vecSlmSectors != null && vecSlmSectors.size() == 3) {
					double scale = vecSlmSectors.get(1).slowMotionScale;
					Log.d(TAG, String.format("scale = %s", scale));
					if (Double.compare(scale, 0.25) == 0) {
						mLastSpeed = new VideoSpeed("1", 1, 4);
					} else if (Double.compare(scale, 0.5) == 0) {
						mLastSpeed = new VideoSpeed("1/2", 2, 4);
					} else if (Double.compare(scale, 1) == 0) {
						mLastSpeed = new VideoSpeed("1/4", 4, 4);
					}
				}
			}
		} while (false);

		// restore to previous editing result?
		mSpeedController.setSpeed(mLastSpeed != null ? mLastSpeed : speedList.get(speedCount - 1));
		mLastSpeed = null; // clean up for avoid restoring last speed by intend during onResume

		// pour out the layouts
		mSelectBarLayout.setVisibility(View.VISIBLE);
		// The records are written after setSpeed, so the middle record holds the speed just
		// applied.
		updateSpeedRecord();

		// Old labels are removed first, so running init again does not add the labels twice.
		mSpeedTextContainer.removeAllViews();
		int totalWidth = 0;
		for (int i = 0; i < speedCount; ++i) {
			VideoSpeed vs = speedList.get(i);

			// inflate
			ViewGroup customView = (ViewGroup) getLayoutInflater().inflate(R.layout.specific_speed_text, null);
			TextView tv = (TextView) customView.findViewById(R.id.speed_text);
			tv.setText(vs.name());

			// set width of container following the longest text width
			int nCurrentWidth = 0;
			// A label's width is the sum of each child's measured width plus its left and right
			// margins; a 60-pixel child with margins 4 and 6 counts 70, and the column takes the
			// widest label.
			for (int j = 0; j < customView.getChildCount(); ++j) {
				View v = customView.getChildAt(j);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				v.measure(0, 0);
				int w = v.getMeasuredWidth();
				nCurrentWidth += (w + lp.leftMargin);
				nCurrentWidth += lp.rightMargin;
			}
			totalWidth = Math.max(totalWidth, nCurrentWidth);

			// set layoutParam
			LinearLayout.LayoutParams lp = null;
			// Every label but the last gets weight 1 to share the spare height, while the last one
			// only wraps its content and sits at the end.
			if (i < (speedCount - 1)) {
				lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			} else {
				lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}

			customView.setLayoutParams(lp);
			mSpeedTextContainer.addView(customView);
		}
		mSpeedTextContainer.getLayoutParams().width = totalWidth;
		mSpeedTextContainer.requestLayout();

		Log.d(TAG, "--- onInitComplete()");
	}
	
	@Override
	protected void onRefreshPlaying(long nPosition) {
		// Each playback refresh reapplies the speed for the new position; setVideoSpeed skips the
		// player call when the speed has not changed.
		updateVideoSpeed(nPosition);
	}
	
	/**
	 * Clearing the flag here means a seek never makes the next play start again from the start
	 * time.
	 */
	@Override
	protected void onBeforeSeek(long direction) {
		// reset one time start playing flag
		mPlayFromStartTime = false;
	}
	
	@Override
	protected void onThumbTouchUp(boolean bIsStartThumb, long nPosition) {
		// move the SelectBar's progress or start/end positions of recording
		updateSpeedRecord();
	}

	// =========================================================================
	// Private speed method
	// =========================================================================

	/**
	 * Initialize and update the new speed record.
	 */
	final void updateSpeedRecord() {
		// Does nothing until both the recorder (from onVideoPrepared) and the controller (from
		// onInitComplete) exist; it then writes the three records in order, using -1 as the outer
		// bound of the first and last.
		Log.d(TAG, "+++ updateSpeedRecord()");
		if (null != mSpeedRecorder && null != mSpeedController) {
			VideoSpeed currentSpeed = mSpeedController.current();

			//=====================
			// 3-segment style
			//=====================

			Log.d(TAG, "currentSpeed: " + currentSpeed);
			mSpeedRecorder.setRecord(-1, mStartTime,
					mSpeedController.getRecoverSpeed());
			mSpeedRecorder.setRecord(mStartTime, mEndTime, currentSpeed);
			mSpeedRecorder
					.setRecord(mEndTime, -1, mSpeedController.getRecoverSpeed());
		}
		Log.d(TAG, "--- updateSpeedRecord()");
	}

	/**
	 * Update video speed for specific position.
	 *
	 * Inside the selected range the current speed of the speed controller is
	 * used, outside of it the recover speed.
	 *
	 * It does not reset the mCurrentVideoSpeed. It will only remember one
	 * "condition" for reducing the unnecessary function notification.
	 * <p>
	 * Reset mCurrentVideoSpeed to null for "really" setting to the video
	 * player.
	 *
	 * @param nPosition
	 *            specific position
	 */
	private void updateVideoSpeed(long nPosition) {
		if (null == mSpeedController) {
			return;
		}

		VideoSpeed currentSpeed = null;
		// Both bounds are inclusive: with start 2000 and end 5000, position 5000 plays at the
		// chosen speed and 5001 plays at the recover speed.
		if (nPosition < mStartTime || nPosition > mEndTime) {
			currentSpeed = mSpeedController.getRecoverSpeed();
		} else {
			currentSpeed = mSpeedController.current();
		}

		// if still cannot decide current speed, we assume right speed is set
		if (null != currentSpeed) {
			setVideoSpeed(currentSpeed);
		} else {
			Log.e(TAG, "cannot set VideoSpeed");
		}
	}

	/** Set video player speed */
	private void setVideoSpeed(VideoSpeed videoSpeed) {
		// This is a reference comparison, so only a different VideoSpeed object reaches the
		// player; setting the field to null forces the next call through.
		if (videoSpeed != mCurrentVideoSpeed) {
			mCurrentVideoSpeed = videoSpeed;
			mVideoPlayer.setVideoSpeed(videoSpeed);
		}
	}

	@Override
	protected Intent getServiceStartIntent() {
		return new Intent(this, VideoSlowMotionService.class);
	}

	/**
	 * Each record becomes a sector that ends where the next record starts, and the last one ends
	 * at mDurationTime; records starting at 0, 2000 and 5000 in a 9000 ms video give 0–2000,
	 * 2000–5000 and 5000–9000. The method returns null when there is no recorder or the list is
	 * empty.
	 */
	@Override
	protected Bundle getTaskBundle() {
		Log.d(TAG, "+++ getTaskBundle()");
		Bundle taskBundle = null;

		if (mSpeedRecorder != null) {
			List<SpeedRecord> recordList = mSpeedRecorder.getRecordList();
			if (recordList != null && recordList.size() > 0) {
				VideoSectors sectors = new VideoSectors();
				long starTimeMs = 0;
				long endTimeMs = 0;
				for (int i = 0; i < recordList.size(); ++i) {
					SpeedRecord speedRecord = recordList.get(i);
					starTimeMs = speedRecord.getStartTime();
					if (i < recordList.size() - 1) {
						endTimeMs = recordList.get(i + 1).getStartTime();
					} else {
						endTimeMs = mDurationTime;
					}

					Log.d(TAG, "Apply video speed setting =====");
					Log.d(TAG, String.format("startTime: %d, endTime: %d, speed: %s",
							starTimeMs, endTimeMs, speedRecord.getVideoSpeed().name()));

					sectors.addSlowMotionSector(speedRecord.getStartTime(), endTimeMs,
							speedRecord.getVideoSpeed().getTimeScale());
				}
				taskBundle = new Bundle();
				// Besides the sectors, the service gets the input URI path, the file path and the
				// flag set from the format check.
				taskBundle.putString("KEY_FILE_URI_PATH", mInputUriPath);
				taskBundle.putString("KEY_FILE_PATH", mFilePath);
				taskBundle.putSerializable("KEY_SECTORS", sectors);
				taskBundle.putBoolean("KEY_GOOGLE_SLOW_MOTION_VIDEO", mIsGoogleSlowMotionVideo);
				Log.d(TAG, "--- getTaskBundle() - bundle: " + taskBundle);
			}
		}
		return taskBundle;
	}

	/**
	 * Each call starts the service again with a KEY_DELAY extra; onPause sends true and onResume
	 * sends false.
	 */
	private void setEncodeDelay(boolean bToDelay) {
		Log.d(TAG, "+++ setEncodeDelay() - delay: " + bToDelay);
		Intent startIntent = getServiceStartIntent();
		startIntent.putExtra("KEY_DELAY", bToDelay);
		startService(startIntent);
		Log.d(TAG, "--- setEncodeDelay()");
	}

	// =========================================================================
	// UI change
	// =========================================================================

	/** slow motion quick tips animation for multiple ways */
	final void dismissQuickTips() {
		// start dismiss animation if showing
		if (mIsQuickTipsShown) {
			// The flag is cleared before the animation starts, so the 5-second timer and a fling
			// never animate twice.
			mIsQuickTipsShown = false;
			Log.d(TAG, "dismissQuickTips()");
			mQuickTips.startAnimation();
		}
	}

	// =========================================================================
	// Event listeners
	// =========================================================================

	/** gesture listener for scaling slow motion speed */
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		// Of these callbacks, only onFling acts; the others return false or do nothing.
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// do nothing
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// do nothing
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// dismiss message
			dismissQuickTips();


			// Only a mostly vertical fling counts: from (100,500) to (120,200), dy 300 beats dx
			// 20, and the upward move calls speedUp. A downward fling calls speedDown, and equal
			// dx and dy are ignored.
			if (null != mSpeedController) {
				// change current speed on vertical flings
				float dx = Math.abs(e2.getX() - e1.getX());
				float dy = Math.abs(e2.getY() - e1.getY());

				if (dy > dx) {
					if (e2.getY() > e1.getY()) {
						mSpeedController.speedDown();
					} else {
						mSpeedController.speedUp();
					}
				}
			}
			// The fling is reported as handled even when the controller does not exist yet, after
			// the tips have been dismissed.
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	//===================================
	// Select bar event handler
	//===================================

	private SpeedController.OnSpeedChangeListener mOnSpeedChangeListener = new SpeedController.OnSpeedChangeListener() {
		@Override
		public void onSpeedChange(VideoSpeed videoSpeed) {
			// A speed change rewrites the records only; the player picks up the new speed on its
			// next refresh.
			updateSpeedRecord();
		}
	};
}
