/*
 * Runs hyperlapse conversions as a sticky background service on top of the shared editor-service
 * task machinery. The base class hands each queued task to execute, which posts a progress
 * notification, builds a HyperlapseConverter and starts it on a thread pool. Two service-level
 * flags, a pause flag driven by camera broadcasts and a delay driven by foreground/background
 * start intents, are held here and pushed into the current converter by refreshTransCodeStatus.
 * This lets a converter created later inherit the current state. The notification builders choose
 * titles and target screens from the mode of the task that ran last.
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
import com.htc.trimslow.activity.VideoHyperlapseConverterActivity;
import com.htc.trimslow.activity.VideoHyperlapseEditorActivity;
import com.htc.trimslow.utils.AppSettings;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.Constants;
import com.htc.trimslow.utils.FileUtils;
import com.htc.trimslow.utils.HtcConfigurationHelp;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.NotificationUtils;
import com.htc.trimslow.utils.TaskSavingHelper;
import com.htc.trimslow.utils.videohyperlapse.HyperlapseConverter;

public class VideoHyperlapseService extends VideoEditorService {

    /**************************************************************************
     * Constants
     *************************************************************************/

    private static final String TAG = VideoHyperlapseService.class.getSimpleName();

    /**************************************************************************
     * Members
     *************************************************************************/

    private HyperlapseConverter mHyperlapseConverter = null;
    /**
     * Receives camera pause/resume broadcasts. It is registered in onCreate and unregistered in
     * onDestroy, so it lives exactly as long as the service.
     */
    private TransCodeActionReceiver mTransCodeActionReceiver = null;
    private int mHyperlapseMode = 0;  // 0: The request is from Editor
                                      // 1: The request is from Converter
    private boolean mPauseEncode = false;
    /**
     * Kept on the service rather than the converter so that the current delay survives between
     * tasks and is reapplied to each new converter.
     */
    private long    mDelayTime = Constants.TIME_NOT_DELAY;

    /**************************************************************************
     * Overrides
     *************************************************************************/

    @Override
    public void onCreate() {
        // Assigned before super.onCreate() runs, so the task list file is in place by the time the
        // base setup executes.
        mTaskSavingHelper = new TaskSavingHelper(this.getApplicationContext(), "hyperlapse_tasks.xml"); //$NON-NLS-1$
        mTransCodeActionReceiver = new TransCodeActionReceiver();
        IntentFilter transCodeActionFilter = new IntentFilter();
        transCodeActionFilter.addAction("com.htc.intent.action.PAUSE_BACKGROUND_ENCODING");
        transCodeActionFilter.addAction("com.htc.intent.action.RESUME_BACKGROUND_ENCODING");
        transCodeActionFilter.addAction("com.htc.intent.action.RESUME_BACKGROUND_ENCODING_INNER");
        // The permission argument limits delivery to senders holding that permission. The null
        // handler means onReceive runs on the main thread.
        this.registerReceiver(mTransCodeActionReceiver, transCodeActionFilter, "com.htc.permission.APP_DEFAULT", null);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered after the base teardown. Only the listener is detached from
        // a running converter; the conversion itself is not cancelled here.
        super.onDestroy();

        this.unregisterReceiver(mTransCodeActionReceiver);
        if(mHyperlapseConverter!=null){
            mHyperlapseConverter.removeListener();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand flags " + flags + " startId " + startId + "\n" + CommonUtils.parseIntentInfo(intent)); //$NON-NLS-1$
        // A start from the receiver path switches to background pacing, but only on the first
        // start of this service instance (startId 1). Later receiver starts leave the delay as it
        // is.
        if ((intent != null) && (intent.hasExtra("KEY_FROM_RECEIVER"))) {
            if (startId == 1) {
                this.refreshTransCodeStatus(VideoEditorService.TransCodeEvent.AP_BACKGROUND);
            }
            // With nothing queued, only a storage cleanup message is posted and checkPreviousTask
            // is skipped. The returned 1 has the same value as START_STICKY, so both exits request
            // the same restart behaviour.
            if (mTaskQueue.isEmpty()) {
                Log.i(TAG, "ready to clear cache"); //$NON-NLS-1$
                mWorkerHandler.sendMessage(TASK_TYPE.STORAGE_ACTION, null, null, null);
                return 1;
            }
            Log.i(TAG, "not clear cache due to mTaskQueue size: " + mTaskQueue.size()); //$NON-NLS-1$
        } else if ((intent != null) && (intent.hasExtra("KEY_DELAY"))) {
            // KEY_DELAY true applies the background delay from settings; false clears it to
            // TIME_NOT_DELAY. A missing extra changes neither.
            if (intent.getBooleanExtra("KEY_DELAY", false)) {
                this.refreshTransCodeStatus(VideoEditorService.TransCodeEvent.AP_BACKGROUND);
            } else {
                this.refreshTransCodeStatus(VideoEditorService.TransCodeEvent.AP_FORGROUND);
            }
        }

        // Reached for normal starts, for receiver starts that still have queued work, and for a
        // null intent delivered on a sticky restart.
        this.checkPreviousTask(intent);
        return Service.START_STICKY;
    }

    /**
     * Camera events only touch the pause flag and app events only touch the delay, so each pair
     * overrides only its own half. Any other event, such as REFRESH_ONLY, changes nothing and just
     * pushes the current pair into the converter. For example, CAMERA_ON followed by AP_FORGROUND
     * leaves the converter paused with no delay.
     */
    public void refreshTransCodeStatus(TransCodeEvent event) {
        Log.d(TAG, "+++ refreshTransCodeStatus " + event +
                ", mPauseEncode:" + mPauseEncode + " , mDelayTime:" + mDelayTime);

        switch (event) {
        case CAMERA_ON: {
            mPauseEncode = true;
            break;
        }
        case CAMERA_OFF: {
            mPauseEncode = false;
            break;
        }
        case AP_FORGROUND: {
            mDelayTime = Constants.TIME_NOT_DELAY;
            break;
        }
        case AP_BACKGROUND: {
            mDelayTime = AppSettings.getInstance(this.getApplicationContext()).getDelayDuration();
            break;
        }
        default:
            break;
        }

        // Before the first execute there is no converter, so events only update the stored flags.
        // execute applies them later through REFRESH_ONLY.
        if (mHyperlapseConverter != null) {
            mHyperlapseConverter.setPause(mPauseEncode);
            mHyperlapseConverter.setDelay(mDelayTime);
        }
        Log.d(TAG, "--- refreshTransCodeStatus " + event +
                ", mPauseEncode:" + mPauseEncode + " , mDelayTime:" + mDelayTime);

    }
    @Override
    protected void execute(Bundle data) {
        // Despite the variable name, the output path is read; it is used only to show the file
        // name in the notification.
        String inputFilePath  = data.getString("KEY_OUTPUT_FILE_PATH");
        int notificationId = data.getInt("KEY_NOTIFICATION_ID");
        int notificationColor = HtcConfigurationHelp.getMultiplyColor(HtcConfigurationHelp.createContextTheme(this.getApplicationContext()));
        Intent tapNotification;

        // Create intent which is used to launch editor page when tapping
        // the notification
        tapNotification = new Intent(this,IntentDispatcher.class);
        tapNotification.setData(Uri.parse(TAG));
        tapNotification.putExtras(data);
        // The mode is also stored on the service, because the progress and complete notification
        // builders read it later without access to the task bundle.
        mHyperlapseMode = data.getInt("KEY_HYPERLAPSE_CONVERT_MODE");
        if (mHyperlapseMode == Constants.HYPERLAPSE_MODE_CONVERTER) {
            tapNotification.putExtra("KEY_TARGET_ACTIVITY_CLASS", VideoHyperlapseConverterActivity.class);
        } else {
            tapNotification.putExtra("KEY_TARGET_ACTIVITY_CLASS", VideoHyperlapseEditorActivity.class);
        }
        // The progress notification starts at 0, and tapping it routes through IntentDispatcher to
        // the activity chosen above, carrying all the task extras.
        NotificationUtils.getManager(this.getBaseContext()).displayProgressNotification(
                notificationId,
                this.getString(R.string.notification_title_hyperlapse),
                FileUtils.getFileName(inputFilePath),
                "", //NOI18N //$NON-NLS-1$
                0,
                R.drawable.stat_notify_hyperlapse,
                notificationColor,
                tapNotification);

        Log.d(TAG, "Hyperlapse Service execute()");
        // A new converter replaces the previous one for each task. The stored pause/delay state is
        // pushed in, and the listener is attached, before the task starts, so it starts already
        // paused or delayed if needed.
        mHyperlapseConverter = new HyperlapseConverter(this, data);
        this.refreshTransCodeStatus(VideoEditorService.TransCodeEvent.REFRESH_ONLY);
        mHyperlapseConverter.setListener(getTaskListener());
        mHyperlapseConverter.executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void cancel(Bundle bundle) {
        // The bundle is ignored; only the converter from the most recent execute is cancelled, and
        // nothing happens if none has been created yet.
        Log.d(TAG, "Hyperlapse Service cancel()");
        if(mHyperlapseConverter!=null){
            mHyperlapseConverter.cancel();
        }
    }

    @Override
    protected void onGetCurrentTask(Bundle currentTask) {
        // Progress is added only when a converter exists; otherwise the bundle is left unchanged.
        if(currentTask != null && mHyperlapseConverter!=null){
            currentTask.putInt("KEY_TASK_PROGRESS", mHyperlapseConverter.getProgress());
        }
    }

    @Override
    protected Bundle prepareCompleteNotification() {
        Bundle completeNotification = new Bundle();
        // Converter-mode completion names the editor activity as the tap target and uses the
        // tap-to-view text. Editor mode sets no target class and uses the tap-to-play text.
        if (mHyperlapseMode == Constants.HYPERLAPSE_MODE_CONVERTER){
            completeNotification.putString("contentTitle", this.getString(R.string.notification_title_complete_hyperlapse_converter));
            completeNotification.putString("contentText", this.getString(R.string.notification_body_tap_to_view));
            completeNotification.putInt("iconDrawableId", R.drawable.stat_notify_hyperlapse);
            completeNotification.putSerializable("KEY_TARGET_ACTIVITY_CLASS", VideoHyperlapseEditorActivity.class);
        } else {
            completeNotification.putString("contentTitle", this.getString(R.string.notification_title_complete_hyperlapse_editor));
            completeNotification.putString("contentText", this.getString(R.string.notification_body_tap_to_play));
            completeNotification.putInt("iconDrawableId", R.drawable.stat_notify_hyperlapse);
        }

        return completeNotification;
    }

    @Override
    protected void showFailNotification(Bundle data) {
        // Unlike the other builders, the mode is read from the failed task's own bundle rather
        // than from mHyperlapseMode.
        if (data.getInt("KEY_HYPERLAPSE_CONVERT_MODE") == Constants.HYPERLAPSE_MODE_CONVERTER) {
            this.showFailNotificationImp(data, VideoHyperlapseConverterActivity.class, this.getString(R.string.notification_title_fail_hyperlapse));
        } else {
            this.showFailNotificationImp(data, VideoHyperlapseEditorActivity.class, this.getString(R.string.notification_title_fail_hyperlapse));
        }
    }

    @Override
    protected Bundle preparePauseNotification() {
        Bundle pauseNotification = new Bundle();
        pauseNotification.putString("contentTitle", this.getString(R.string.notification_title_hyperlapse_pause));
        return pauseNotification;
    }

    @Override
    protected Bundle prepareProgressNotification() {
        Bundle progressNotification = new Bundle();
        // Both modes currently get the same title.
        if (mHyperlapseMode == Constants.HYPERLAPSE_MODE_CONVERTER)
            progressNotification.putString("contentTitle", this.getString(R.string.notification_title_hyperlapse));
        else
            progressNotification.putString("contentTitle", this.getString(R.string.notification_title_hyperlapse));
        return progressNotification;
    }

    @Override
    protected Bundle restartNotification() {
        Bundle restartNotification = new Bundle();
        restartNotification.putString("contentTitle", this.getString(R.string.notification_title_hyperlapse));
        restartNotification.putInt("iconDrawableId", R.drawable.stat_notify_hyperlapse);
        return restartNotification;
    }

    /**************************************************************************
     * Classes
     *************************************************************************/

    public class TransCodeActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pause and resume are honoured only when the sender marks itself as the camera. The
            // inner resume action is accepted from any sender that passed the registration
            // permission, and it is checked independently of the camera branch.
            if (intent != null) {
                String action = intent.getAction();
                String requestedFrom = intent.getStringExtra("requested_from");
                Log.d(TAG , "TransCodeActionReceiver action = " + action + ", from = " + requestedFrom);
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
