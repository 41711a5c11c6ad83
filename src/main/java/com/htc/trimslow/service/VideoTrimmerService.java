/*
 * Runs video trims as a background service. execute() posts a progress notification whose tap
 * target goes through IntentDispatcher to VideoTrimmerActivity, then starts an Mp4ParserTrimmer on
 * a thread pool with the inherited task listener. Only the latest trimmer is kept in mTrimmer, and
 * cancel(), onGetCurrentTask() and onDestroy() act on it. The remaining overrides give the base
 * class bundles of notification title, text and icon for the complete, fail, pause, progress and
 * restart states.
 */
package com.htc.trimslow.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.htc.trimslow.R;
import com.htc.trimslow.activity.VideoTrimmerActivity;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.FileUtils;
import com.htc.trimslow.utils.HtcConfigurationHelp;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.NotificationUtils;
import com.htc.trimslow.utils.TaskSavingHelper;
import com.htc.trimslow.utils.videotrimmer.Mp4ParserTrimmer;

public class VideoTrimmerService extends VideoEditorService {

	private final static String TAG = VideoTrimmerService.class.getSimpleName();
	private Mp4ParserTrimmer mTrimmer = null;

	@Override
	public void onCreate() {
		// Assigned before super.onCreate() so the helper, which keeps tasks in trim_tasks.xml, is
		// already set when the base class's onCreate runs.
		mTaskSavingHelper = new TaskSavingHelper(getApplicationContext(),
				"trim_tasks.xml");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d(TAG, "onStartCommand flags " + flags + " startId " + startId + "\n" + CommonUtils.parseIntentInfo(intent));
		checkPreviousTask(intent);
		// START_STICKY asks the system to recreate the service after it is killed, and
		// onStartCommand may then be called again with a null intent.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTrimmer != null) {
			// Detaching the listener stops a trim still running on the pool from reporting back to
			// this destroyed service.
			mTrimmer.removeListener();
		}
	}

	@Override
	protected void execute(Bundle inputArgs) {

		// prepare the progress notification, then start the trim
		String outputFile = inputArgs.getString("KEY_OUTPUT_FILE_PATH");
		int notificationId = inputArgs.getInt("KEY_NOTIFICATION_ID");
		inputArgs.getString("KEY_FILE_URI_PATH");
		Context appTheme = HtcConfigurationHelp.createContextTheme(getApplicationContext());
		int colorRes = HtcConfigurationHelp.getMultiplyColor(appTheme);

		// create the intent that dispatches to VideoTrimmerActivity.
		Intent intent = new Intent(this, IntentDispatcher.class);
		intent.setData(Uri.parse(TAG));
		intent.putExtras(inputArgs);
		// The dispatcher receives every input extra plus the activity class it should open.
		intent.putExtra("KEY_TARGET_ACTIVITY_CLASS", VideoTrimmerActivity.class);

		NotificationUtils.getManager(getBaseContext()).displayProgressNotification(
				notificationId, getString(R.string.notification_title_trim),
				FileUtils.getFileName(outputFile),
				"",
				0, R.drawable.stat_sys_going, colorRes, intent);

		Log.d(TAG, "Trimmer Service execute()");
        mTrimmer = new Mp4ParserTrimmer(this, inputArgs);
		mTrimmer.setListener(getTaskListener());
		mTrimmer.executeOnExecutor(THREAD_POOL_EXECUTOR); // must use executeOnExecutor instead of execute to have the task run parallely.
	}

	@Override
	protected void cancel(Bundle inputArgs) {
		Log.d(TAG, "Trimmer Service cancel()");
		if (mTrimmer != null) {
			// Only the most recent trim is cancelled; the inputArgs bundle is not consulted.
			mTrimmer.cancel();
		}
	}

	@Override
	protected void onGetCurrentTask(Bundle outputArgs) {
		if (outputArgs != null && mTrimmer != null) {
			// The progress is the trimmer's last reported value, clamped to at most 100; if no
			// trim has started, the bundle is left unchanged.
			outputArgs.putInt("KEY_TASK_PROGRESS", mTrimmer.getProgress());
		}
	}

	@Override
	protected Bundle prepareCompleteNotification() {
		Bundle bundle = new Bundle();
		// Unlike the pause and progress bundles, the complete notification also carries a
		// tap-to-play body and an icon.
		bundle.putString("contentTitle", getString(R.string.notification_title_complete_trim));
		bundle.putString("contentText", getString(R.string.notification_body_tap_to_play));
		bundle.putInt("iconDrawableId", R.drawable.stat_sys_going);
		return bundle;
	}

	@Override
	protected void showFailNotification(Bundle inputArgs) {
		showFailNotificationImp(inputArgs, VideoTrimmerActivity.class,
				getString(R.string.notification_title_fail_trim));
	}

	@Override
	protected Bundle preparePauseNotification() {
		Bundle bundle = new Bundle();
		//TODO : add summary info if there is other operation in queue.   
		bundle.putString("contentTitle", getString(R.string.notification_title_trim));
		return bundle;
	}

	@Override
	protected Bundle prepareProgressNotification() {
		Bundle bundle = new Bundle();
		//TODO : add summary info if there is other operation in queue.   
		bundle.putString("contentTitle", getString(R.string.notification_title_trim));
		return bundle;
	}

	@Override
	protected Bundle restartNotification() {
		Bundle bundle = new Bundle();
		bundle.putString("contentTitle", getString(R.string.notification_title_trim));
		bundle.putInt("iconDrawableId", R.drawable.stat_sys_going);
		return bundle;
	}
}
