/*
 * Runs slow-motion trim conversions as a sticky background service built on the shared
 * editor-service task handling. For each queued task, execute shows a progress notification,
 * creates a TrimSlmConverter and starts it on a thread pool. A pause flag set by camera broadcasts
 * and a delay set by foreground/background start intents are stored on the service and copied into
 * the current converter by refreshTransCodeStatus, so a converter created later picks up the state
 * in force. All notifications point at the single slow-motion activity.
 */
package com.htc.trimslow.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.htc.trimslow.R;
import com.htc.trimslow.activity.VideoSlowMotionActivity;
import com.htc.trimslow.utils.AppSettings;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.Constants;
import com.htc.trimslow.utils.FileUtils;
import com.htc.trimslow.utils.HtcConfigurationHelp;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.NotificationUtils;
import com.htc.trimslow.utils.TaskSavingHelper;
import com.htc.trimslow.utils.videoslowmotion.TrimSlmConverter;

public class VideoSlowMotionService extends VideoEditorService {

    /**************************************************************************
     * Constants
     *************************************************************************/

    private static final String TAG = VideoSlowMotionService.class.getSimpleName();


    /**************************************************************************
     * Members
     *************************************************************************/

    private TrimSlmConverter mSlowMotionConverter = null;
    /**
     * Registered in onCreate and unregistered in onDestroy; its callbacks change the stored pause
     * flag.
     */
    private TransCodeActionReceiver mTransCodeActionReceiver = null;
    private boolean mPauseEncode = false;
    /**
     * Stays on the service across tasks, so each new converter is given the current delay when
     * execute refreshes it.
     */
    private long    mDelayTime = Constants.TIME_NOT_DELAY;

    /**************************************************************************
     * Overrides
     *************************************************************************/

    @Override
    public void onCreate() {
        // Assigned before super.onCreate(), so the slow-motion task list file is set when the base
        // setup runs.
        mTaskSavingHelper = new TaskSavingHelper(this.getApplicationContext(), "slm_tasks.xml"); //$NON-NLS-1$
        mTransCodeActionReceiver = new TransCodeActionReceiver();
        IntentFilter transCodeActionFilter = new IntentFilter();
        transCodeActionFilter.addAction("com.htc.intent.action.PAUSE_BACKGROUND_ENCODING");
        transCodeActionFilter.addAction("com.htc.intent.action.RESUME_BACKGROUND_ENCODING");
        transCodeActionFilter.addAction("com.htc.intent.action.RESUME_BACKGROUND_ENCODING_INNER");
        // Only broadcasters with this permission reach the receiver, and with a null handler its
        // callbacks arrive on the main thread.
        this.registerReceiver(mTransCodeActionReceiver, transCodeActionFilter, "com.htc.permission.APP_DEFAULT", null);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tearing down detaches the listener from the last converter but does not cancel its work.
        this.unregisterReceiver(mTransCodeActionReceiver);
        if(mSlowMotionConverter!=null){
            mSlowMotionConverter.removeListener();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand flags " + flags + " startId " + startId + "\n" + CommonUtils.parseIntentInfo(intent)); //$NON-NLS-1$
        if (intent != null && intent.hasExtra("KEY_FROM_RECEIVER")) {
            // Only the first start of this service instance applies the background delay when it
            // comes from the receiver path.
            if(startId == 1) {
                this.refreshTransCodeStatus(VideoEditorService.TransCodeEvent.AP_BACKGROUND);
            }
            // When the queue is empty, a cleanup message is posted and the method returns 1, the
            // value of START_STICKY, without calling checkPreviousTask.
            if(mTaskQueue.isEmpty()) {
                Log.i(TAG, "ready to clear cache"); //$NON-NLS-1$
                mWorkerHandler.sendMessage(TASK_TYPE.STORAGE_ACTION, null, null, null);
                return 1;
            }
            Log.i(TAG, "not clear cache due to mTaskQueue size: " + mTaskQueue.size()); //$NON-NLS-1$
        } else if ((intent != null) && (intent.hasExtra("KEY_DELAY"))) {
            // A true flag switches to the configured background delay, and a false flag clears it.
            if (intent.getBooleanExtra("KEY_DELAY", false)) {
                this.refreshTransCodeStatus(VideoEditorService.TransCodeEvent.AP_BACKGROUND);
            } else {
                this.refreshTransCodeStatus(VideoEditorService.TransCodeEvent.AP_FORGROUND);
            }
        }

        // Also reached when the system restarts the sticky service with a null intent.
        this.checkPreviousTask(intent);
        return Service.START_STICKY;
    }

    public void refreshTransCodeStatus(TransCodeEvent event) {
        Log.d(TAG, "+++ refreshTransCodeStatus " + event +
                ", mPauseEncode:" + mPauseEncode + " , mDelayTime:" + mDelayTime);
        // Camera events set only the pause flag and app events set only the delay. REFRESH_ONLY
        // falls to default and just reapplies both values to the converter.
        switch (event) {
        case CAMERA_ON: {
            this.mPauseEncode = true;
            break;
        }
        case CAMERA_OFF: {
            this.mPauseEncode = false;
            break;
        }
        case AP_FORGROUND: {
            this.mDelayTime = Constants.TIME_NOT_DELAY;
            break;
        }
        case AP_BACKGROUND: {
            this.mDelayTime = AppSettings.getInstance(this.getApplicationContext()).getDelayDuration();
            break;
        }
        default:
            break;
        }
        // Without a converter, the new values are only stored until the next execute.
        if (mSlowMotionConverter != null) {
            mSlowMotionConverter.setPause(this.mPauseEncode);
            mSlowMotionConverter.setDelay(this.mDelayTime);
        }
        Log.d(TAG, "--- refreshTransCodeStatus " + event +
                ", mPauseEncode:" + mPauseEncode + " , mDelayTime:" + mDelayTime);
    }

    @Override
    protected void execute(Bundle data) {
        // The output path is what the notification shows as the file name.
        String inputFilePath  = data.getString("KEY_OUTPUT_FILE_PATH");
        int notificationId = data.getInt("KEY_NOTIFICATION_ID");
        int notificationColor = HtcConfigurationHelp.getMultiplyColor(HtcConfigurationHelp.createContextTheme(this.getApplicationContext()));
        Intent tapNotification;

        // Create intent which is used to launch editor page when tapping
        // the notification
        tapNotification = new Intent(this, IntentDispatcher.class);
        // Tapping opens IntentDispatcher with the task extras and the slow-motion activity as
        // target.
        tapNotification.setData(Uri.parse(TAG));
        tapNotification.putExtras(data);
        tapNotification.putExtra("KEY_TARGET_ACTIVITY_CLASS", VideoSlowMotionActivity.class);

        NotificationUtils.getManager(this.getBaseContext()).displayProgressNotification(
                notificationId,
                this.getString(R.string.notification_title_slow),
                FileUtils.getFileName(inputFilePath),
                "", //$NON-NLS-1$ //NOI18N
                0,
                R.drawable.stat_notify_slow_motion,
                notificationColor,
                tapNotification);

        Log.d(TAG, "SlowMotion Service execute()");
        // Each task gets a fresh converter that replaces the old one. Pause/delay and the listener
        // are set before it starts.
        mSlowMotionConverter =  new TrimSlmConverter(this, data);
        this.refreshTransCodeStatus(VideoEditorService.TransCodeEvent.REFRESH_ONLY);
        mSlowMotionConverter.setListener(getTaskListener());
        mSlowMotionConverter.executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void cancel(Bundle bundle) {
        Log.d(TAG, "SlowMotion Service cancel()");
        // Only the most recently started converter can be cancelled; the bundle argument is
        // unused.
        if(mSlowMotionConverter!=null){
            mSlowMotionConverter.cancel();
        }
    }

    @Override
    protected void onGetCurrentTask(Bundle currentTask) {
        // Leaves the bundle untouched until a converter exists.
        if(currentTask != null && mSlowMotionConverter != null) {
            currentTask.putInt("KEY_TASK_PROGRESS", mSlowMotionConverter.getProgress());
        }
    }

    @Override
    protected Bundle prepareCompleteNotification() {
        Bundle completeNotification = new Bundle();
        completeNotification.putString("contentTitle", this.getString(R.string.notification_title_complete_slow));
        completeNotification.putString("contentText", this.getString(R.string.notification_body_tap_to_play));
        completeNotification.putInt("iconDrawableId", R.drawable.stat_notify_slow_motion);
        return completeNotification;
    }

    @Override
    protected void showFailNotification(Bundle data) {
        // Reuses the shared fail-notification helper with the slow-motion activity and fail title.
        this.showFailNotificationImp(data, VideoSlowMotionActivity.class, this.getString(R.string.notification_title_fail_slow));
    }

    @Override
    protected Bundle preparePauseNotification() {
        Bundle pauseNotification = new Bundle();
        pauseNotification.putString("contentTitle", this.getString(R.string.notification_title_slow_pause));
        return pauseNotification;
    }

    @Override
    protected  Bundle prepareProgressNotification() {
        Bundle progressNotification = new Bundle();
        progressNotification.putString("contentTitle", this.getString(R.string.notification_title_slow));
        return progressNotification;
    }

    @Override
    protected Bundle restartNotification() {
        Bundle restartNotification = new Bundle();
        restartNotification.putString("contentTitle", this.getString(R.string.notification_title_slow));
        restartNotification.putInt("iconDrawableId", R.drawable.stat_notify_slow_motion);
        return restartNotification;
    }

    /**************************************************************************
     * Classes
     *************************************************************************/

    public class TransCodeActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                String requestedFrom = intent.getStringExtra("requested_from");
                Log.d(TAG , "TransCodeActionReceiver action = " + action + ", from = " + requestedFrom);
                // Pause and resume are taken only from camera-tagged broadcasts, while the inner
                // resume clears the pause for any permitted sender.
                if ("com.htc.camera".equals(requestedFrom)) {
                    if ("com.htc.intent.action.PAUSE_BACKGROUND_ENCODING".equals(action)){
                        refreshTransCodeStatus(TransCodeEvent.CAMERA_ON);
                    } else if ("com.htc.intent.action.RESUME_BACKGROUND_ENCODING".equals(action)){
                        refreshTransCodeStatus(TransCodeEvent.CAMERA_OFF);
                    }
                }
                if ("com.htc.intent.action.RESUME_BACKGROUND_ENCODING_INNER".equals(action)){
                    refreshTransCodeStatus(TransCodeEvent.CAMERA_OFF);
                }
            }
        }
    }
}
