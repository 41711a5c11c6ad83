/*
 * Runs video export jobs as a started Android service. Requests arrive as intents or camera
 * broadcasts, are forwarded to a single worker HandlerThread, and are dispatched there to add,
 * cancel, query, pause or resume the one queued job. Adding a job stores its Bundle in mTaskQueue,
 * whose put and remove also set the static busy flag, take or drop a partial wake lock and post
 * the queue check that calls execute. execute drives the generator to build a VideoEngine,
 * blocking the worker until the generator reports, then starts the engine export; the engine's
 * listener finalizes the file, posts notifications and informs registered listeners. Each handled
 * worker message re-arms a 10 second check that stops the service once the queue is empty.
 */
package com.htc.zeroediting.export;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.htc.zeroediting.R;
import com.htc.zeroediting.exception.GenerationException;
import com.htc.zeroediting.framework.AudioTrack;
import com.htc.zeroediting.framework.VideoEngine;
import com.htc.zeroediting.framework.VideoEngineException;
import com.htc.zeroediting.generator.GenerateResult;
import com.htc.zeroediting.generator.ZeroGeneratorInterface;
import com.htc.zeroediting.generator.ZeroGeneratorListener;
import com.htc.zeroediting.kuato.KuatoGenerator;
import com.htc.zeroediting.util.CommonUtils;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.SystemUtils;
import com.htc.zeroediting.util.Threshold;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExportService extends Service {

    // Callback handler for task operation results
    public static class TaskCallback extends Handler {
        /**
         * Reply hooks that run on this handler's looper; a subclass overrides only the ones it
         * needs. Each receives msg.getData(), which Android returns as an empty Bundle when the
         * service replied with a null Bundle, for example when no task exists.
         */
        protected void onGetTaskCompleted(final Bundle data) {}

        protected void onAddTaskCompleted(final Bundle data) {}

        protected void onCancelTaskCompleted(final Bundle data) {}

        protected void onPauseTaskCompleted(final Bundle data) {}

        protected void onResumeTaskCompleted(final Bundle data) {}

        public TaskCallback() {
            super();
        }

        /**
         * Passing a Looper makes the reply hooks run on that looper's thread; the no-argument form
         * binds to the calling thread's looper.
         */
        public TaskCallback(final Looper looper) {
            super(looper);
        }

        /**
         * Decodes msg.what as a TaskType ordinal, the same encoding callbackMessenger uses, so a
         * what outside the enum's range throws. REGISTER_LISENTER and UNREGISTER_LISENTER match no
         * case and are ignored.
         */
        @Override
        public final void handleMessage(final Message msg) {
            final TaskType taskType = TaskType.values()[msg.what];
            switch (taskType) {
            case GET_CURRENT_TASK:
                onGetTaskCompleted(msg.getData());
                break;

            case ADD_TASK:
                onAddTaskCompleted(msg.getData());
                break;

            case CANCEL_TASK:
                onCancelTaskCompleted(msg.getData());
                break;

            case PAUSE_TASK:
                onPauseTaskCompleted(msg.getData());
                break;

            case RESUME_TASK:
                onResumeTaskCompleted(msg.getData());
                break;
            }
        }
    }

    // Task state types delivered to TaskStateCallback
    public enum TaskStateType {
        /**
         * The order of these constants is the wire value: TaskStateCallback maps msg.what back by
         * ordinal, so reordering them changes which hook a sender's message reaches.
         */
        ON_PROGRESS, ON_COMPLETE, ON_ERROR, ON_CANCEL
    }
    /**
     * Client-side receiver for task state messages; like TaskCallback it dispatches on msg.what as
     * an ordinal, here of TaskStateType, and hands the hooks the message's data Bundle.
     */
    public static class TaskStateCallback extends Handler {

        protected void onProgress(final Bundle data){}
        protected void onComplete(final Bundle data){}
        protected void onError(final Bundle data){}
        protected void onCancel(final Bundle data){}
        public TaskStateCallback() {
            super();
        }

        public TaskStateCallback(final Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(final Message msg) {
            final TaskStateType taskType = TaskStateType.values()[msg.what];
            switch (taskType) {
            case ON_PROGRESS:
                onProgress(msg.getData());
                break;
            case ON_COMPLETE:
                onComplete(msg.getData());
                break;
            case ON_ERROR:
                onError(msg.getData());
                break;
            case ON_CANCEL:
                onCancel(msg.getData());
                break;
            }
        }

    }

    /**
     * Constant ordinals serve as Message.what in both directions (WorkerHandler.sendMessage and
     * callbackMessenger), so a new constant should be appended rather than inserted, or existing
     * clients will decode replies as the wrong type.
     */
    public enum TaskType {
        ADD_TASK,
        CANCEL_TASK,
        GET_CURRENT_TASK,
        PAUSE_TASK,
        RESUME_TASK,
        REGISTER_LISENTER,
        UNREGISTER_LISENTER
    }

    /**
     * Written by the generator listener's onError and read by execute after its wait on the
     * per-run lock returns; execute resets it to null before each run so an old failure cannot
     * fail a later task.
     */
    ZeroGeneratorInterface.ErrorCode mErrorCode;
    /** Used for export pause */
    ExportStateLock mPauseLock = new ExportStateLock("Pause");
    /** Used for export resume */
    ExportStateLock mResumeLock = new ExportStateLock("Resume");
    /**
     * Partial wake lock created in onCreate; mTaskQueue's put acquires it and its remove releases
     * it, and the shutdown runnable releases every remaining hold before stopSelf.
     */
    PowerManager.WakeLock mWakeLock;
    static final String TAG = ExportService.class.getSimpleName();
    /**
     * Permission a broadcaster must hold for the camera pause/resume broadcasts to reach
     * mCameraReceiver on the newer platforms chosen in onCreate.
     */
    private static final String mCameraReceiverPermission = "com.htc.permission.APP_MEDIA";
    /**
     * Static counter shared by progress, completion and error notifications, so each gets a
     * distinct id. Example: a task given id 1 for progress makes the completion notice use 2.
     */
    private static int sNextNotificationId = 1;
    /**
     * Static mirror of whether mTaskQueue holds an entry, updated by the queue's put and remove so
     * exportTaskExist can answer without a service instance.
     */
    static AtomicBoolean mHaveTask = new AtomicBoolean(false);

    /**
     * Holds pending export jobs keyed by project id in insertion order; the synchronized wrapper
     * serializes access from the worker thread and from engine callbacks. addTaskInternal, the
     * only caller of put here, refuses a new job while an entry exists, so the map holds at most
     * one job.
     */
    final Map<String, Bundle> mTaskQueue = Collections.synchronizedMap(new LinkedHashMap<String, Bundle>() {
        private static final long serialVersionUID = 1L;

        // Each put takes one wake-lock hold and posts mCheckTaskQueueRunnable to the worker
        // thread, so adding a job starts its export there once the current worker message
        // finishes.
        @Override
        public Bundle put(final String key, final Bundle value) {
            final Bundle state = super.put(key, value);
            mHaveTask.set(!isEmpty());
            if (mWakeLock != null) {
                Log.d(TAG, "*** acquire mWakeLock ***");
                mWakeLock.acquire();
            }
            // add a new entry, just go export now
            mWorkerHandler.post(mCheckTaskQueueRunnable);
            return state;
        }

        @Override
        public Bundle remove(final Object key) {
            final Bundle state = super.remove(key);
            mHaveTask.set(!isEmpty());
            // Each remove drops one wake-lock hold if any is held, even when the key was absent,
            // and posts the queue check again so any remaining entry would be exported next; with
            // an empty map the check does nothing.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                Log.d(TAG, "*** release mWakeLock ***");
                mWakeLock.release();
            }
            // remove an old entry, go export the other task
            mWorkerHandler.post(mCheckTaskQueueRunnable);
            return state;
        }

    });

    /**
     * Engine for the current export. It is handed over by the generator's onStop, used by the
     * export, pause, resume and cancel paths, and set back to null only through
     * releaseVideoEngine.
     */
    VideoEngine mVideoEngine;
    /**
     * Created and initialized in onCreate and stopped and released in onDestroy; each execute
     * replaces its listener and resets its process for the new job.
     */
    private KuatoGenerator mGenerator;

    /**
     * Sends progress, completion, error and cancel events to Messengers registered through the
     * REGISTER_LISENTER and UNREGISTER_LISENTER worker messages.
     */
    final ServiceCallbackHelper mServiceCallbackHelper = new ServiceCallbackHelper();

    /**
     * Non-null only when Constants.IS_BACKGROUND_EXPORT is set, so every notification call is
     * guarded by a null check.
     */
    NotificationUtils.NotificationHandler mNotifiCationHandler;

    /**
     * Handler on mWorkerThread; every task operation, the queue check and the shutdown check run
     * on its single thread, which serializes them.
     */
    protected WorkerHandler mWorkerHandler;
    private HandlerThread mWorkerThread;

    /**
     * Exports the first queued Bundle. Because execute blocks this worker thread while the
     * generator builds the engine, other worker messages wait until execute returns.
     */
    final Runnable mCheckTaskQueueRunnable = new Runnable() {

        @Override
        public void run() {
            Bundle bundle = null;

            if (!mTaskQueue.isEmpty()) {
                bundle = mTaskQueue.values().iterator().next();
            }

            if (bundle != null) {
                execute(bundle);
            }
        }
    };

    /**
     * Monitor-based flag that the export listener's onPaused and onResumed set, paired with the
     * pause and resume paths that hold the same monitor around the engine call.
     */
    static class ExportStateLock {

        private boolean condition;
        private final String logTag;

        /**
         * The name only labels log lines, for example "ExportStateLock[Pause]".
         */
        ExportStateLock(final String name) {
            logTag = ExportStateLock.class.getSimpleName() + "[" + name + "]";
        }

        /**
         * Sets the flag and wakes one thread waiting on this object's monitor; it is synchronized,
         * so it must acquire the monitor first.
         */
        synchronized void setCondition() {
            Log.d(TAG, logTag + " setCondition ");
            condition = true;
            notify();
        }

        synchronized void waitCondition() {
            condition = false;
            try {
                while (condition == true) {
                    Log.d(TAG, logTag + " wait enter ");
                    wait(6000); // Wait several secs for waiting
                    Log.d(TAG, logTag + " wait leave ");
                }
            } catch (final InterruptedException e) {
                Log.w(TAG, logTag + "interrupted", e);
            }
        }
    }

     /**
      * Listener for camera start background encode,
      * force pause background encode, and resume when camera finishes */
     private final BroadcastReceiver mCameraReceiver = new BroadcastReceiver() {
         // Translates the camera's pause and resume broadcasts into worker messages so the engine
         // calls run on the worker thread. No Messenger is passed, so callbackMessenger sends no
         // reply.
         @Override
         public void onReceive(Context context, Intent receiverIntent) {
             final String intentAction = receiverIntent.getAction();
             final String requestedFrom = receiverIntent.getStringExtra("requested_from");

             Log.d(TAG, "Receiver intent form " + requestedFrom + ", action=" + intentAction);

             if (intentAction.equals("com.htc.intent.action.PAUSE_BACKGROUND_ENCODING")) {
                 Log.d(TAG, "pause export by camera");
                 mWorkerHandler.sendMessage(TaskType.PAUSE_TASK, null, null, null);
             } else if (intentAction.equals("com.htc.intent.action.RESUME_BACKGROUND_ENCODING")) {
                 Log.d(TAG, "resume export by camera");
                 mWorkerHandler.sendMessage(TaskType.RESUME_TASK, null, null, null);
             }
         }
     };
     /**
      * Filled with both camera actions in the constructor, before onCreate registers the receiver
      * with it.
      */
     private final IntentFilter mCameraIntentFilter = new IntentFilter();


    /**
     * Adds the actions at construction so the filter is complete by the time onCreate registers
     * mCameraReceiver.
     */
    public ExportService() {
        mCameraIntentFilter.addAction("com.htc.intent.action.PAUSE_BACKGROUND_ENCODING");
        mCameraIntentFilter.addAction("com.htc.intent.action.RESUME_BACKGROUND_ENCODING");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate:" + this);

        // mHaveTask is static and can outlive a stopped instance in the same process, so a new
        // instance starts it cleared.
        mHaveTask.set(false);

        // Worker Thread for comunication
        mWorkerThread = new HandlerThread("ExportService:worker");
        mWorkerThread.start();
        // The handler must exist before checkForShutdown below and before any queue put, since
        // both post to it.
        mWorkerHandler = new WorkerHandler(this, mWorkerThread.getLooper());

        // Check export service stop
        checkForShutdown();

        // Create Notification Handler
        if (Constants.IS_BACKGROUND_EXPORT) {
            mNotifiCationHandler = new NotificationUtils.NotificationHandler(this);
        }

        final PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
        // Partial wake lock keeps the CPU running for an export while the screen is off.
        mWakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HTCZeroExport_0");

        // Create the generator
        mGenerator = new KuatoGenerator();
        // initProcess is called once per service instance; execute only resets and starts the
        // process for each job.
        mGenerator.initProcess(this);

        // Registration failure is logged and swallowed, so the service still runs exports, just
        // without the camera pause and resume handling.
        try {
            float sense_version = SystemUtils.getSenseVersion();
            Log.d(TAG, "SDK_INT: " + Build.VERSION.SDK_INT + "  sense version: " + sense_version);
            // Before Lollipop and Sense 7.0 the receiver is registered without permission
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !(sense_version >= 7.0)) {
                Log.d(TAG, "registerReceiver mCameraReceiver without permission");
                registerReceiver(mCameraReceiver, mCameraIntentFilter);
            } else {    // Otherwise the broadcaster must hold the permission
                Log.d(TAG, "registerReceiver mCameraReceiver with permission");
                // On Lollipop or later, or on a Sense version of 7.0 or more, only broadcasters
                // holding mCameraReceiverPermission are delivered.
                registerReceiver(mCameraReceiver, mCameraIntentFilter, mCameraReceiverPermission, null);
            }
        } catch (Exception e) {
            Log.d(TAG, "registerReceiver mCameraReceiver fail", e);
        }
    }

    @Override
    public void onDestroy() {
        // quitSafely lets messages already due run and drops delayed ones, such as a pending
        // shutdown check.
        boolean is_quit = mWorkerThread.quitSafely();
        Log.d(TAG, "onDestroy quit worker thread:" + is_quit);
        super.onDestroy();
        try {
            Log.d(TAG, "unregisterReceiver mCameraReceiver");
            unregisterReceiver(mCameraReceiver);
        } catch (Exception e) {
            Log.d(TAG, "unregisterReceiver mCameraReceiver fail", e);
        }

        // Generator teardown runs last, after the receiver is unregistered, so no camera message
        // can be forwarded to the worker during it.
        mGenerator.stopProcess();
        mGenerator.releaseProcess();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Clients start the service with KEY_TASK_TYPE, an optional KEY_MESSENGER for the reply
        // and an optional KEY_BUNDLE. All of them are forwarded unchanged to the worker, which
        // handles them there.
        if (intent != null && intent.hasExtra("KEY_TASK_TYPE")) {
            TaskType taskType = (TaskType) intent.getSerializableExtra("KEY_TASK_TYPE");
            Messenger messenger = intent.getParcelableExtra("KEY_MESSENGER");
            Bundle bundle = intent.getParcelableExtra("KEY_BUNDLE");
            mWorkerHandler.sendMessage(taskType, messenger, bundle, null);
        } else {
            Log.w(TAG, "null task type");
            checkForShutdown();
        }
        // The system does not restart the service with a null intent after killing it; the queue
        // lives only in memory.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; all requests go through startService intents.
        return null;
    }

    /**
     * Reports whether any export job is queued, read from the static flag that mTaskQueue
     * maintains.
     */
    public static boolean exportTaskExist() {
        return mHaveTask.get();
    }

    /**
     * Runs on the worker thread with the Bundle stored in mTaskQueue, so state and progress
     * written into it are visible to GET_CURRENT_TASK. It has two phases: a blocking generator run
     * that yields a VideoEngine, then an asynchronous engine export whose listener finishes the
     * job.
     */
    final void execute(final Bundle bundle) {
        Log.d(TAG, "execute");

        // Marks the job PROCESSING in the same Bundle that getTaskInternal returns.
        setTaskState(bundle, TaskState.PROCESSING);

        final String projectId = bundle.getString("KEY_PROJECT_ID");
        final int exportQuality = bundle.getInt("KEY_EXPORT_QUALITY");
        final String outputFileName = bundle.getString("KEY_OUTPUT_FILE_NAME");
        final ArrayList mediaItemList = bundle.getParcelableArrayList("KEY_MEDIA_ITEM_LIST");
        final AudioTrack audioTrack = bundle.getParcelable("KEY_AUDIO_TRACK");
        final String engineScript = bundle.getString("KEY_ENGINE_SCRIPT");
        final String outputFilePath = bundle.getString("KEY_OUTPUT_FILE_PATH");
        final String outputTempFilePath = bundle.getString("KEY_OUTPUT_TEMP_FILE_PATH");
        final int notificationId = bundle.getInt("KEY_NOTIFICATION_ID");

        // Create lock
        final Object lock = new Object();

        // Set listener
        /**
         * Callback for caller of generator
         */
        mGenerator.setListener(new ZeroGeneratorListener() {

            @Override
            public void onError(ZeroGeneratorInterface.ErrorCode code) {
                // Records the code before notifying so execute sees it once wait returns; the
                // notify blocks until execute's wait has released the monitor.
                mErrorCode = code;
                synchronized (lock) {
                    lock.notify();
                }
            }

            @Override
            public void onStop(GenerateResult result) {
                // Releases any previous engine before taking the new one, so only one engine is
                // held at a time.
                releaseVideoEngine();
                mVideoEngine = result.videoEngine;
                synchronized (lock) {
                    lock.notify();
                }
            }
        });

        // Set the process
        try {
            // Clear the error of a previous run
            mErrorCode = null;
            // LOAD task with the job's script, media list and audio track; the Bundle keys read
            // above were filled by addTaskInternal.
            mGenerator.resetProcess(ZeroGeneratorInterface.Task.LOAD, engineScript, null, null,
                                                    mediaItemList, audioTrack,
                                                    false, false, false);

            // Run the process
            synchronized (lock) {
                // Starting inside the synchronized block means a listener callback cannot notify
                // before wait releases the monitor, so a fast callback is not missed.
                mGenerator.startProcess();
                lock.wait();
            }

            // An error takes precedence over a missing engine; both throw into the catch below,
            // which reports through onErrorRoutine.
            if (mErrorCode != null) {
                throw new GenerationException(mErrorCode.toString());
            }

            if (mVideoEngine == null) {
                throw new GenerationException("VideoEngine is null");
            }

            // Setup the export listener
            mVideoEngine.prepareExport(outputTempFilePath, exportQuality, new VideoEngine.ExportProgressListener() {
            // Copied so the listener keeps the id assigned by addTaskInternal for this job.
            final int progressNotificationId = notificationId;
            // Progress notifications are sent only when this Threshold's overThreshold returns
            // true; progress callbacks to listeners are not gated by it.
            private Threshold mProgressThreshold = new Threshold(0L, 100L, 1L);

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                // Finishes a successful engine export. The engine is released and the progress
                // notification removed first, then the temp file is renamed and scanned, and any
                // failure there turns the job into an error.
                Log.d(TAG, "onComplete, remove task :" + projectId);

                releaseVideoEngine();

                // Remove the progress notification
                cancelProgressNotification(progressNotificationId);

                Result result = new Result();
                Uri retUri = null;

                // Rename temporary file
                Log.d(TAG, "rename file from " + outputTempFilePath + " to " + outputFilePath);
                // The export writes to the temp path; only after the rename does the final name
                // exist, so a partial file never carries the final name.
                if (!FileUtils.renameFile(outputTempFilePath, outputFilePath)) {
                    result.put(ErrorCode.IO_EXCEPTION, "rename file fail");
                } else {
                    // Rescan the file
                    if ((retUri = MediaStoreHelper.scanFile(ExportService.this, outputFilePath)) == null) {
                        result.put(ErrorCode.IO_EXCEPTION, "MediaManager.scanFile() fail");
                    } else {
                        Log.d(TAG, "scanFile retUri: " + retUri);
                        // Keeps the scanned Uri when convertURI_MMPtoMP returns null.
                        Uri tempUri = CommonUtils.convertURI_MMPtoMP(retUri);
                        if (tempUri != null) {
                            retUri = tempUri;
                        }
                        Log.d(TAG, "convert to MP retUri: " + retUri);
                    }
                }

                Log.d(TAG, String.format("Result Code: %s  Result Msg: %s", result.code, result.msg));
                // Broadcast complete
                Intent broadcastExportStateIntent = new Intent("ACTION_EXPORT_DONE");
                // The done broadcast goes out before the result check, so receivers holding this
                // permission get it for both outcomes.
                sendBroadcast(broadcastExportStateIntent, "com.htc.sense.permission.HMS_ZERO");

                // Notify result
                if (result.hasError()) {
                    // Both paths are deleted because the failure may come before the rename (temp
                    // file remains) or after it (final file remains).
                    FileUtils.deleteFile(outputTempFilePath);
                    FileUtils.deleteFile(outputFilePath);
                    if (mNotifiCationHandler != null) {
                        mNotifiCationHandler.sendErrorNotification(prepareErrorNotification(result.code));
                    }
                    mServiceCallbackHelper.callbackOnError(projectId, result.code, result.msg);
                } else {
                    if (mNotifiCationHandler != null) {
                        mNotifiCationHandler.sendCompletelNotification(prepareCompleteNotification(outputFileName, retUri));
                    }
                    mServiceCallbackHelper.callbackOnComplete(projectId, outputFilePath, retUri);
                }

                // Removing the entry drops a wake-lock hold and posts the queue check; with one
                // job per queue this leaves the service idle for shutdown.
                mTaskQueue.remove(projectId);
            }

            @Override
            public void onError(ErrorCode error, String errorMsg) {
                Log.d(TAG, "onError, remove task :" + projectId + "  error: " + error + "  errorMsg: " + errorMsg);
                
                // Engine-reported failures share onErrorRoutine with the exceptions caught in
                // execute, so both release, notify and dequeue the same way.
                onErrorRoutine(projectId, progressNotificationId, error, errorMsg);
            }

            @Override
            public void onProgress(int progress) {
                Log.d(TAG, "onProgress - task :" + projectId  + "  progress: " + progress);
                
                // Writing progress into the queued Bundle lets GET_CURRENT_TASK report it;
                // listeners get every progress value, unlike the notifications.
                bundle.putInt("KEY_TASK_PROGRESS", progress);

                // Notify progress
                if (mNotifiCationHandler != null && mProgressThreshold.overThreshold(progress)) {
                    mNotifiCationHandler.sendProgressNotification(progressNotificationId, progress);
                }
                mServiceCallbackHelper.callbackOnProgress(projectId, progress);
            }

            @Override
            public void onCanceled() {
                Log.d(TAG, "onCanceled");

                // The queue entry is not removed here; cancelTaskInternal removes it after calling
                // cancelExport.
                releaseVideoEngine();

                // Remove the progress notification
                cancelProgressNotification(progressNotificationId);

                mServiceCallbackHelper.callbackOnCancel(projectId);
            }

            @Override
            public void onPaused() {
                Log.d(TAG, "onPaused");
                // Wakes a thread in mPauseLock; the pause path holds that monitor during
                // pauseExport, so this call needs the monitor to be free before it can proceed.
                mPauseLock.setCondition();
            }

            @Override
            public void onResumed() {
                Log.d(TAG, "onResumed");
                mResumeLock.setCondition();
            }

            // Holds the first failure from onComplete's finishing steps; a null code means
            // success.
            class Result {
                ErrorCode code;
                String msg;

                void put(ErrorCode code, String msg) {
                    this.code = code;
                    this.msg = msg;
                }

                boolean hasError() {
                    return (code != null);
                }
            }

            });

            // Run the export
            mVideoEngine.startExport();

            // Show progress notification
            if (mNotifiCationHandler != null) {
                // The progress notification is shown only after startExport has been called
                // without throwing.
                mNotifiCationHandler.sendDisplayProgressNotification(this, bundle);
            }
        } catch (final Exception e) {
            // Any exception from the generator or engine setup is reported as VIDEO_ENGINE_ERROR
            // with the exception's message appended.
            Log.w(TAG, e + "", e);
            onErrorRoutine(projectId, notificationId, ErrorCode.VIDEO_ENGINE_ERROR, "export fail by error: " + e.getMessage());
        }

    }

    /**
     * Releases at most once and nulls the field, so calls from onStop, the listener callbacks and
     * cancel can overlap without a second release of the same engine.
     */
    final void releaseVideoEngine() {
        if (mVideoEngine != null) {
            mVideoEngine.release();
            mVideoEngine = null;
        }
    }
    
    /**
     * Common failure path: release the engine, remove the progress notification, send an error
     * notification and an error callback, then remove the job, which drops a wake-lock hold and
     * posts the queue check.
     */
    final void onErrorRoutine(String projectId , int progressNotificationId , ErrorCode error , String errorMsg) {
        // Release engine
        releaseVideoEngine();

        // Remove the progress notification
        cancelProgressNotification(progressNotificationId);

        // Notify error
        if (mNotifiCationHandler != null) {
            mNotifiCationHandler.sendErrorNotification(prepareErrorNotification(error));
        }
        mServiceCallbackHelper.callbackOnError(projectId, error, errorMsg);

        mTaskQueue.remove(projectId);
    }

    /**
     * Each completion notice takes a fresh id from sNextNotificationId, so it does not replace the
     * job's progress notification; tapping it opens the exported video.
     */
    final Bundle prepareCompleteNotification(final String fileName, final Uri retUri) {
        // Prepare complete notification content
        Bundle contentInfo = new Bundle();
        contentInfo.putInt("KEY_NOTIFICATION_ID", sNextNotificationId++);
        contentInfo.putString("KEY_CONTENT_TITLE", getString(R.string.export_dialog_export_complete));
        contentInfo.putString("KEY_CONTENT_TEXT", getString(R.string.export_dialog_export_complete_text, fileName));
        contentInfo.putParcelable("KEY_CONTENT_INTENT", getLaunchPlayerIntent(retUri));
        return contentInfo;
    }

    /**
     * Error notices also take a fresh id and carry only a title string.
     */
    final Bundle prepareErrorNotification(final ErrorCode error) {
        // Prepare error notification content
        Bundle contentInfo = new Bundle();
        contentInfo.putInt("KEY_NOTIFICATION_ID", sNextNotificationId++);
        contentInfo.putString("KEY_CONTENT_TITLE", getString(R.string.bad_media));
        return contentInfo;
    }

    /**
     * Generic VIEW intent with a video MIME type, so any installed player that handles video can
     * open the result.
     */
    private static Intent getLaunchPlayerIntent(final Uri retUri) {
        final Intent playIntent = new Intent();

        playIntent.setAction("android.intent.action.VIEW");
        playIntent.setDataAndType(retUri, "video/*");

        return playIntent;
    }

    /**
     * Tolerates a null Bundle so callers need no check.
     */
    private void setTaskState(Bundle bundle, TaskState state) {
        if (bundle != null) {
            bundle.putParcelable("KEY_TASK_STATE", state);
        }
    }

    /**
     * Validates a new job, derives its output paths and queues it. Every outcome replies with
     * ADD_TASK; errors carry KEY_ERROR_CODE, and success returns the same Bundle now holding the
     * derived keys.
     */
    private void addTaskInternal(Messenger messsenger, Bundle bundle) {
        Log.d(TAG, "addTaskInternal");

                // Check invalid argument
        if (bundle == null) {
            Log.e(TAG, "null bundle");

            // With no Bundle to annotate, the error goes back in a fresh one.
            Bundle retData = new Bundle();
            retData.putSerializable("KEY_ERROR_CODE", ErrorCode.UNKNOWN_ERROR);
            callbackMessenger(messsenger, TaskType.ADD_TASK, retData);

            return;
        }

        // Do not add task, if already have one
        if (!mTaskQueue.isEmpty()) {
            // Only one job is allowed; the caller's Bundle comes back tagged TASK_EXIST and is not
            // queued.
            Log.d(TAG, "already have task");

            bundle.putSerializable("KEY_ERROR_CODE", ErrorCode.TASK_EXIST);

            callbackMessenger(messsenger, TaskType.ADD_TASK, bundle);

            return;
        }

        // Only project id, media list and script are required; quality, file name and audio track
        // are read here just for logging.
        final String projectId = bundle.getString("KEY_PROJECT_ID");
        final int exportQuality = bundle.getInt("KEY_EXPORT_QUALITY");
        final String exportFileName = bundle.getString("KEY_EXPORT_FILE_NAME");
        final ArrayList mediaItemList = bundle.getParcelableArrayList("KEY_MEDIA_ITEM_LIST");
        final AudioTrack audioTrack = bundle.getParcelable("KEY_AUDIO_TRACK");
        final String engineScript = bundle.getString("KEY_ENGINE_SCRIPT");
        Log.d(TAG, "projectPath: " + projectId);
        Log.d(TAG, "quality: " + exportQuality);
        Log.d(TAG, "exportFileName: " + exportFileName);
        Log.d(TAG, "audioItem: " + audioTrack);
        CommonUtils.dumpList(TAG, mediaItemList);
        Log.d(TAG, "engineScript: " + engineScript);

        // Check invalid argument
        if (projectId == null
                || mediaItemList == null
                || engineScript == null) {
            // The reply is the caller's own Bundle with INVALID_PARAM added.
            Log.e(TAG, "invalid input parameter");

            bundle.putSerializable("KEY_ERROR_CODE", ErrorCode.INVALID_PARAM);

            callbackMessenger(messsenger, TaskType.ADD_TASK, bundle);

            return;
        }

        // Create a qualify notification id
        final int notificationId = sNextNotificationId++;
        // The id is taken before the paths are built, so it is consumed even if a later step
        // throws.
        Log.d(TAG, "add Task, notification Id = " + notificationId);

        // Get valid export file to prevent file name conflict
        File validFile = ExportUtils.getValidExportFile(exportFileName);
        // getValidExportFile picks a non-conflicting name, so the stored file name can differ from
        // the requested KEY_EXPORT_FILE_NAME; execute reads the stored KEY_OUTPUT_FILE_NAME.
        final String outputFileName = validFile.getName();
        final String outputPath = validFile.getAbsolutePath();

        // Get temporay output path for generate export
        final String tempOutputPath = ExportUtils.addTempFilePostfix(outputPath);

        Log.d(TAG, "outputFileName: " + outputFileName + "  outputPath: " + outputPath + "  tempOutputPath: " + tempOutputPath);

        // Add an entry to task queue
        bundle.putInt("KEY_NOTIFICATION_ID", notificationId);
        bundle.putString("KEY_OUTPUT_FILE_NAME", outputFileName);
        bundle.putString("KEY_OUTPUT_FILE_PATH", outputPath);
        bundle.putString("KEY_OUTPUT_TEMP_FILE_PATH", tempOutputPath);
        setTaskState(bundle, TaskState.QUEUED);

        // put posts the queue check to this same worker thread, so execute runs only after this
        // method returns and the reply below has been sent.
        mTaskQueue.put(projectId, bundle);

        // Success reply: the queued Bundle with state QUEUED and no KEY_ERROR_CODE.
        callbackMessenger(messsenger, TaskType.ADD_TASK, bundle);

    }

    /**
     * Cancels the single queued job if any. A running engine is told to cancel and released, then
     * the entry is removed; the reply carries the job's Bundle, or null when none exists.
     */
    private void cancelTaskInternal(Messenger messenger) {
        Log.d(TAG, "cancelTaskInternal");

        Bundle bundle = null;

        Iterator<Bundle> iterator = mTaskQueue.values().iterator();
        if (iterator.hasNext()) {
            bundle = iterator.next();
        }

        if (bundle != null) {
            final String projectId = bundle.getString("KEY_PROJECT_ID");
            final int notificationId = bundle.getInt("KEY_NOTIFICATION_ID");

            // Remove the progress notification
            cancelProgressNotification(notificationId);
            setTaskState(bundle, TaskState.CANCELING);

            // mVideoEngine is null while no export is running; the entry is still removed then, so
            // a queued job is dropped without an engine call.
            if (mVideoEngine != null) {
                try {
                    mVideoEngine.cancelExport();
                } catch (final VideoEngineException e) {
                    Log.w(TAG, e + "", e);
                }
                releaseVideoEngine();
            }

            // Removal drops a wake-lock hold and frees the queue for a new ADD_TASK.
            mTaskQueue.remove(projectId);
        } else {
            Log.d(TAG, "no current task");
        }

        // The Bundle replied is the removed job's, with state CANCELING.
        callbackMessenger(messenger, TaskType.CANCEL_TASK, bundle);
    }

    /**
     * Replies with the live queued Bundle, including its state and last progress, or null when
     * idle.
     */
    private void getTaskInternal(Messenger messenger) {
        Log.d(TAG, "getTaskInternal");

        Bundle bundle = null;

        Iterator<Bundle> iterator = mTaskQueue.values().iterator();
        if (iterator.hasNext()) {
            bundle = iterator.next();
        }

        callbackMessenger(messenger, TaskType.GET_CURRENT_TASK, bundle);
    }

    /**
     * Asks the engine to pause under mPauseLock's monitor, then replies with the job's Bundle. If
     * pauseExport throws, the job is failed and dequeued through onErrorRoutine before the reply.
     */
    private void pauseTaskInternal(Messenger messenger) {
        Log.d(TAG, "pauseTaskInternal");

        Bundle bundle = null;

        Iterator<Bundle> iterator = mTaskQueue.values().iterator();
        if (iterator.hasNext()) {
            bundle = iterator.next();
        }

        if (bundle != null && mVideoEngine != null) {
            try {
                // This runs on the worker thread, so other worker messages wait until the
                // synchronized block is left.
                synchronized (mPauseLock) {
                    mVideoEngine.pauseExport();
                    mPauseLock.waitCondition();
                }
            } catch (final VideoEngineException e) {
                Log.w(TAG, e + "", e);
                onErrorRoutine(bundle.getString("KEY_PROJECT_ID"), 
                                bundle.getInt(("KEY_NOTIFICATION_ID")), 
                                ErrorCode.VIDEO_ENGINE_ERROR, 
                                "pauseExport fail by " + e  );

            }
        }

        // The reply goes out even when there is no job or engine; the Bundle is null when the
        // queue is empty.
        callbackMessenger(messenger, TaskType.PAUSE_TASK, bundle);

    }

    /**
     * Mirror of pauseTaskInternal using resumeExport and mResumeLock; a failure likewise ends the
     * job through onErrorRoutine.
     */
    private void resumeTaskInternal(Messenger messenger) {
        Log.d(TAG, "resumeTaskInternal");

        Bundle bundle = null;

        Iterator<Bundle> iterator = mTaskQueue.values().iterator();
        if (iterator.hasNext()) {
            bundle = iterator.next();
        }

        if (bundle != null && mVideoEngine != null) {
            try {
                synchronized (mResumeLock) {
                    mVideoEngine.resumeExport();
                    mResumeLock.waitCondition();
                }
            } catch (final VideoEngineException e) {
                Log.w(TAG, e + "", e);
                onErrorRoutine(bundle.getString("KEY_PROJECT_ID"), 
                                bundle.getInt(("KEY_NOTIFICATION_ID")), 
                                ErrorCode.VIDEO_ENGINE_ERROR, 
                                "resumeExport fail by " + e  );
            }
        }

        callbackMessenger(messenger, TaskType.RESUME_TASK, bundle);

    }

    /**
     * Sends a reply whose what is the TaskType ordinal, which TaskCallback decodes back. A null
     * Messenger means the sender wanted no reply, and a dead remote is only logged.
     */
    private void callbackMessenger(Messenger messenger, TaskType taskType, Bundle retData) {
        if (messenger != null) {
            final Message message = Message.obtain();
            message.what = taskType.ordinal();
            message.setData(retData);

            try {
                messenger.send(message);
            } catch (final RemoteException e) {
                Log.d(TAG, "failed to send message back", e);
            }
        }
    }

    final void cancelProgressNotification(final int progressNotificationId) {
        if (mNotifiCationHandler != null) {
            mNotifiCationHandler.sendCancelProgressNotification(progressNotificationId);
        }
    }

    /**
     * Stops itself if all the task are empty and pending messages are handled.
     */
    final void checkForShutdown() {
        // Cancel old shutdown
        mWorkerHandler.removeCallbacks(mShutdownRunnable);
        // Shut down the whole server if there's no task
        mWorkerHandler.postDelayed(mShutdownRunnable, 10000L);
    }

    /**
     * Stops the service when idle, otherwise checks again in 10 seconds; about one run in ten,
     * judged by the clock's last digit, also clears leftover export temp files.
     */
    private final Runnable mShutdownRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "in shutdownRunnable, mTaskQueue.isEmpty():" + mTaskQueue.isEmpty());

            // Occasionally delete all export temp files
            if (mTaskQueue.isEmpty() && (System.currentTimeMillis() % 10) == 0) {
                Log.d(TAG, "shutdownRunnable, deleteAllExportTempFile");
                ExportUtils.deleteAllExportTempFile();
            }

            if (mTaskQueue.isEmpty()) {
                Log.d(TAG, "shutdownRunnable, shutdown service");
                
                // The wake lock may hold several acquisitions, so it is released until none remain
                // before stopSelf.
                while (mWakeLock != null && mWakeLock.isHeld()) {
                    Log.d(TAG, "*** shutdown - release mWakeLock ***");
                    mWakeLock.release();
                }
                
                // stopSelf ends the service; onDestroy then quits the worker thread and releases
                // the generator.
                stopSelf();
            } else {
                // check again
                checkForShutdown();
            }
        }
    };

    /**
     * Runs each task operation on the worker thread, carrying the request in a pooled
     * WorkerMessage rather than in Message fields.
     */
    protected static class WorkerHandler extends Handler {

        /**
         * Soft reference to the service; a message arriving after it is cleared is dropped without
         * being dispatched.
         */
        private final SoftReference<ExportService> mRef;

        WorkerHandler(final ExportService activity, Looper looper) {
            super(looper);
            mRef = new SoftReference<ExportService>(activity);
        }

        /**
         * what mirrors the ordinal, but dispatch reads WorkerMessage.type; a null Messenger or
         * Bundle is passed through.
         */
        public void sendMessage(TaskType taskType, Messenger messsenger, Bundle bundle, Object obj) {
            final int what = taskType.ordinal();
            final Message msg = obtainMessage(what);
            msg.obj = WorkerMessage.obtain(taskType, messsenger, bundle, obj);
            msg.sendToTarget();
        }

        @Override
        public void handleMessage(final Message msg) {
            // Messages are handled only while the service is reachable.
            final ExportService service = mRef.get();
            final WorkerMessage workerMsg = (WorkerMessage) msg.obj;

            if (service != null) {
                // Each handled message pushes the idle shutdown back 10 seconds.
                service.checkForShutdown();

                TaskType taskType = workerMsg.type;

                Log.d(TAG, "handleMessage taskType: " + taskType);

                switch (taskType) {
                case GET_CURRENT_TASK:
                    service.getTaskInternal(workerMsg.messenger);
                    break;

                case ADD_TASK:
                    service.addTaskInternal(workerMsg.messenger, workerMsg.bundle);
                    break;

                case CANCEL_TASK:
                    service.cancelTaskInternal(workerMsg.messenger);
                    break;

                case PAUSE_TASK:
                    service.pauseTaskInternal(workerMsg.messenger);
                    break;

                case RESUME_TASK:
                    service.resumeTaskInternal(workerMsg.messenger);
                    break;

                case REGISTER_LISENTER:
                    service.mServiceCallbackHelper.registerExportServiceListener(workerMsg.messenger);
                    break;
                    
                case UNREGISTER_LISENTER:
                    service.mServiceCallbackHelper.unregisterExportServiceListener(workerMsg.messenger);
                    break;
                }
                
                // Recycled after dispatch, so the handlers must not keep the WorkerMessage itself,
                // though they may keep its Bundle or Messenger.
                if (workerMsg != null) {
                    workerMsg.recycle();
                }
            }
        }

        /**
         * Pooled message payload for the worker handler.
         */
        public static class WorkerMessage {
            /** Maximum number of pooled messages */
            private static final int MAX_POOL_SIZE = 50;

            /**
             * Request fields copied from sendMessage and cleared by recycle.
             */
            public TaskType type;
            public Messenger messenger;
            public Bundle bundle;
            public Object obj;

            /**
             * Link in the free list while the object sits in the pool.
             */
            WorkerMessage next;

            private WorkerMessage() {}

            /**
             * Pops the free list's head under sPoolSync, or allocates when the pool is empty, then
             * fills every field so nothing from the previous use remains.
             */
            public static WorkerMessage obtain(TaskType taskType, Messenger msger, Bundle bnd, Object o) {
                WorkerMessage workerMsg = null;
                synchronized (sPoolSync) {
                    if (sPool != null) {
                        workerMsg = sPool;
                        sPool = workerMsg.next;
                        workerMsg.next = null;
                        sPoolSize--;
                    }
                }
                if (workerMsg == null) {
                    workerMsg = new WorkerMessage();
                }

                workerMsg.type = taskType;
                workerMsg.messenger = msger;
                workerMsg.bundle = bnd;
                workerMsg.obj = o;

                return workerMsg;
            }

            /**
             * Return a Message instance to the global pool. You MUST NOT
             * touch the Message after calling this function -- it has
             * effectively been freed.
             */
            public void recycle() {
                // Fields are cleared first so a pooled object holds no Bundle or Messenger.
                this.type = null;
                this.messenger = null;
                this.bundle = null;
                this.obj = null;

                synchronized (sPoolSync) {
                    // At most 50 objects are kept; beyond that the instance is simply not linked
                    // and is left to the garbage collector.
                    if (sPoolSize < MAX_POOL_SIZE) {
                        next = sPool;
                        sPool = this;
                        ++sPoolSize;
                    }
                }
            }

            /**
             * Head of the singly linked free list; it, the count and the lock object are shared by
             * every WorkerHandler in the process.
             */
            private static WorkerMessage sPool;
            private static int sPoolSize = 0;
            private static final Object sPoolSync = new Object();
        }
    }
}
