/*
 * A bound Android service base that queues video conversion tasks by input file path and runs them
 * one at a time through subclass hooks. Client binder calls become WorkerMessages handled on a
 * single HandlerThread, which adds, cancels or reports tasks and replies through the caller's
 * Messenger. The map mTaskQueue is the shared state: the entry its iteration yields first is
 * treated as the running task, and the converter listener removes entries on completion, error or
 * cancel and then starts the next. On completion the temp output is renamed, scanned into the
 * media stores, and announced through notifications and registered listeners. A static storage
 * receiver, shared by all running instances through a launch counter, restarts the slow motion and
 * trim services, and an idle timer stops the service 10 seconds after the last worker message when
 * no client is bound.
 */
package com.htc.trimslow.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.htc.trimslow.R;
import com.htc.trimslow.database.MediaStoreHelper;
import com.htc.trimslow.database.Preference;
import com.htc.trimslow.utils.CommonUtils;
import com.htc.trimslow.utils.Constants;
import com.htc.trimslow.utils.FileUtils;
import com.htc.trimslow.utils.HtcConfigurationHelp;
import com.htc.trimslow.utils.HtcZoeUtil;
import com.htc.trimslow.utils.HyperlapseFileUtils;
import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.NotificationUtils;
import com.htc.trimslow.utils.SemiVideoExpireUtil;
import com.htc.trimslow.utils.ShoeBoxHelper;
import com.htc.trimslow.utils.TaskSavingHelper;
import com.htc.trimslow.utils.VideoConverterListener;
import com.htc.videoeditor.bi.BIReporter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base class for a service to do slowmotion & hyperlapse
 */
abstract public class VideoEditorService extends Service {
    static final String TAG = VideoEditorService.class.getSimpleName();

    protected final static String EXTRA_REQUEST_FROM = "requested_from";
    protected final static String PERMISSION_APP_DEFAULT = "com.htc.permission.APP_DEFAULT";
    /**
     * ACTION_CAMERA_ON holds the pause-encoding action string and ACTION_CAMERA_OFF the resume
     * one; the inner VIDEOEDITOR_ON variant is public so code outside this class can use it.
     */
    protected final static String ACTION_CAMERA_ON = "com.htc.intent.action.PAUSE_BACKGROUND_ENCODING";
    protected final static String ACTION_CAMERA_OFF = "com.htc.intent.action.RESUME_BACKGROUND_ENCODING";
    public final static String ACTION_VIDEOEDITOR_ON = "com.htc.intent.action.RESUME_BACKGROUND_ENCODING_INNER";
    protected final static String CAMERA_PKG = "com.htc.camera";
    private final static String WAKELOCK_TAG = "TrimSlowVideoConvert_0";

    protected static enum TransCodeEvent {
        REFRESH_ONLY,
        AP_FORGROUND,
        AP_BACKGROUND,
        CAMERA_ON,
        CAMERA_OFF
    }

    /**
     * The ordinals of these values travel as Message.what between WorkerHandler and
     * TaskCallbackHandler, which maps them back with values()[what]. Reordering or inserting
     * constants changes the values on both sides, and DUMMY keeps ordinal 0 away from the real
     * requests.
     */
    enum TASK_TYPE {
        DUMMY,   // 0
        LOAD_PREVIOUS,
        STORAGE_ACTION,
        ADD_TASK,
        CANCEL_TASK,
        ASY_GET_CURR_TASK
    }

    /**
     * Shared notification id counter seeded from CommonUtils.PID(). addTaskInternal and each
     * successful non-semi onComplete take the current value and advance it, and the restart
     * notification uses the current value plus 10.
     */
    private static int sNextAvailableId = CommonUtils.PID();

    private VideoConverterListenerAdapter mTaskListener;
    private ServiceCallbackHelper mServiceCallbackHelper;
    private NotificationUtils.NotificationHandler mNotifiCationHandler;
    private HandlerThread mWorkerThread;
    protected WorkerHandler mWorkerHandler;

    /**
     * Volatile because onBind, onRebind and onUnbind write it on the main thread while
     * shutdownRunnable reads it on the worker thread.
     */
    volatile boolean mAtLeastOneClientIsConnected = false;
    /**
     * Null here and dereferenced by loadPreviousTask, so a subclass has to assign it before a
     * LOAD_PREVIOUS message is handled.
     */
    protected TaskSavingHelper mTaskSavingHelper = null;

    /**
     * One core thread, a queue of capacity 2 and a ceiling of 10 threads hold at most 12 jobs at
     * once; a 13th concurrent submission is refused by the default abort policy with
     * RejectedExecutionException. Threads above the core one end after 1 second idle, and
     * onDestroy shuts the pool down and nulls it.
     */
    protected ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, 10, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(2));

    /**
     * Partial wake lock built in onCreate under WAKELOCK_TAG; while held it keeps the CPU running
     * with the screen off.
     */
    PowerManager.WakeLock mWakeLock;
    /**
     * Static, so it counts running instances across every subclass in the process;
     * receiverStatusController registers the shared receiver when it goes from 0 to 1 and
     * unregisters it when it drops from 1 to 0.
     */
    private static int sLaunchedServiceCount = 0;

    /**
     * Keyed by input file path, so a second request for a path already queued is ignored. Single
     * calls are synchronized by the wrapper, but read-then-write sequences lock mTaskQueue
     * explicitly.
     */
    protected final Map<String, Bundle> mTaskQueue = Collections.synchronizedMap(new TaskQueueMap(this));

    /**
     * Set only when checkPreviousTask calls startForeground, so the private stopForeground()
     * leaves foreground state alone in every other case.
     */
    private boolean hasStartForeground = false;
    //Receiver for storage events, restarts the editor services.
    private static BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) { 
            // The Handler built without a looper attaches to the thread running onReceive, which
            // for a receiver registered without a handler is the main thread. After 5000 ms both
            // services are started, and only the slow motion start carries KEY_FROM_RECEIVER set
            // to "true".
            if (context != null && intent != null) {
                Log.i(this.getClass().getSimpleName(),"ready to start service due to :" + intent.getAction());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intentSED = new Intent(context, VideoSlowMotionService.class);
                        intentSED.putExtra("KEY_FROM_RECEIVER", "true");
                        context.startService(intentSED);
                        Log.i("start slm service from receiver");
                        Intent intentSEC = new Intent(context, VideoTrimmerService.class);
                        context.startService(intentSEC);
                        Log.i("start trim service from receiver");
                    }
                }, 5000);
            }
            else {
                Log.e(TAG, "onReceive(), null arguments");
            }
        }
    };
    /**
     * Written by getParamsFromIntent and passed together to FileUtils.initDocumentFile; being
     * static, values from one bind remain for later binds and for other instances.
     */
    private static StorageVolume storageVolume = null;
    private static Uri uriForPermissionPath = null;
    private static String storagePath = null;
    private static String permissionPath = null;
    private static String filePath = null;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate:" + this);
        receiverStatusController(true);

        // The worker thread must be running and mWorkerHandler built before checkForShutdown,
        // which posts to it; the listener is then given the same looper, so converter callbacks
        // and client requests share one thread.
        mWorkerThread = new HandlerThread("VideoEditorService:worker");
        mWorkerThread.start();
        mWorkerHandler = new WorkerHandler(this, mWorkerThread.getLooper());
        // Arms the 10 second idle timer at once, so a service that is started but never given work
        // stops itself unless a client binds first.
        checkForShutdown();
        mTaskListener = new VideoConverterListenerAdapter(mWorkerThread.getLooper());
        mNotifiCationHandler = new NotificationUtils.NotificationHandler(this.getApplicationContext());
        mServiceCallbackHelper = new ServiceCallbackHelper();

        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        super.onCreate();
    }

    /**
     * A null intent and a true KEY_SERVICE_RECONNECT extra both count as a restart, which queues
     * LOAD_PREVIOUS so the worker reports the tasks saved before the process died. An intent with
     * the extra set to false only logs, and one without the extra does nothing.
     */
    protected void checkPreviousTask(Intent intent) {
        boolean isServiceRestarted = false;

        if (intent == null) {
            Log.d(TAG, "checkPreviousTask : null intent!");
            isServiceRestarted = true;
        }
        else {
            if (intent != null && intent.hasExtra("KEY_SERVICE_RECONNECT")) {
                if (true == intent.getBooleanExtra("KEY_SERVICE_RECONNECT", false)) {
                    Log.d(TAG, "checkPreviousTask : Service Re-connected!");
                    isServiceRestarted = true;

                    // Only the reconnect path on Android O and later goes foreground, with a
                    // low-importance notification whose title and small icon come from the
                    // subclass bundle keys "contentTitle" and "iconDrawableId"; the null-intent
                    // path never goes foreground.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        Bundle bundle = restartNotification();
                        String contentTitle = bundle.getString("contentTitle");
                        NotificationChannel notificationChannel = new NotificationChannel("channel_name_restart_service", contentTitle, NotificationManager.IMPORTANCE_LOW);
                        notificationManager.createNotificationChannel(notificationChannel);

                        Notification.Builder builder = new Notification.Builder(this, "channel_name_restart_service")
                                .setContentTitle(contentTitle)
                                .setSmallIcon(bundle.getInt("iconDrawableId"))
                                .setAutoCancel(true)
                                .setWhen(0);

                        // Example: if the counter currently holds 500, the restart notification is
                        // posted with id 510.
                        int serviceRestartNotificationId = sNextAvailableId + 10;
                        Notification noti = builder.build();
                        startForeground(serviceRestartNotificationId, noti);
                        hasStartForeground = true;
                    }
                }
                else {
                    Log.d(TAG, "checkPreviousTask : Service Connected!");
                }
            }
        }

        if (isServiceRestarted) {
            mWorkerHandler.sendMessage(TASK_TYPE.LOAD_PREVIOUS, null, null, null);
        }
    }

    /**
     * Undoes only a foreground state that this class entered, and resets the flag so a later
     * checkPreviousTask can enter it again.
     */
    private void stopForeground() {
        if( hasStartForeground ) {
            stopForeground(true);
            hasStartForeground = false;
        }
    }

    @Override
    public void onDestroy() {
        // HandlerThread.quit discards messages still queued, including a pending shutdownRunnable
        // and client requests not yet handled.
        boolean isQuit = mWorkerThread.quit();
        Log.d(TAG, "onDestroy quit worker thread:" + isQuit);
        // Decrements the shared launch counter; the receiver is unregistered only when the last
        // running instance is destroyed.
        this.receiverStatusController(false);
        if( THREAD_POOL_EXECUTOR != null ) {
            THREAD_POOL_EXECUTOR.shutdown();
            THREAD_POOL_EXECUTOR = null;
        }
        stopForeground();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG,"Service onUnbind:" + this);
        mAtLeastOneClientIsConnected = false;
        // Returning true makes the framework call onRebind, which sets the flag back, when clients
        // bind again after all had left.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG,"Service onRebind:" + this);
        mAtLeastOneClientIsConnected = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG,"Service onBind:" + this);
        mAtLeastOneClientIsConnected = true;
        // The bind intent's extras set up document-file access before the binder is handed out;
        // each bind returns a new stub wrapping this service.
        getParamsFromIntent(intent);
        return new InnerVideoEditorService(this);
    }

    /**
     * Binder stub that forwards client calls. It holds the service through a SoftReference and
     * drops calls once the service is collected. Task requests are posted to the worker handler,
     * so binder threads return at once and tasks are handled one after another; listener
     * registration goes straight to ServiceCallbackHelper on the calling binder thread.
     */
    static class InnerVideoEditorService extends IVideoEditorService.Stub {
        private SoftReference<VideoEditorService> mRef;

        public InnerVideoEditorService(VideoEditorService service) {
            mRef = new SoftReference<VideoEditorService>(service);
        }

        @Override
        public void cancelTask(Messenger messenger, Bundle bundle) {
            Log.d(TAG, "invoke cancelTask");
            VideoEditorService serv = mRef.get();
            if (serv != null) {
                serv.mWorkerHandler.sendMessage(TASK_TYPE.CANCEL_TASK, messenger, bundle, null);
            }
        }

        @Override
        public void addTask(Messenger messenger, Bundle bundle) {
            Log.d(TAG, "invoke addTask");
            VideoEditorService serv = mRef.get();
            if (serv != null) {
                serv.mWorkerHandler.sendMessage(TASK_TYPE.ADD_TASK, messenger, bundle, null);
            }
        }

        @Override
        public void asyGetCurrentTask(Messenger messenger) {
            Log.d(TAG, "invoke asyGetCurrentTask");
            VideoEditorService serv = mRef.get();
            if (serv != null) {
                serv.mWorkerHandler.sendMessage(TASK_TYPE.ASY_GET_CURR_TASK, messenger, null, null);
            }
        }

        @Override
        public void registerTaskListener(IVideoEditorServiceListener listener) {
            VideoEditorService serv = mRef.get();
            if (serv != null) {
                serv.mServiceCallbackHelper.registerVideoEditorServiceListener(listener);
            }
        }

        @Override
        public void unregisterTaskListener(IVideoEditorServiceListener listener) {
            VideoEditorService serv = mRef.get();
            if (serv != null) {
                serv.mServiceCallbackHelper.unregisterVideoEditorServiceListener(listener);
            }
        }
    }

    /**
     * Example: slow motion service created, counter 0 to 1, receiver registered for
     * DEVICE_STORAGE_LOW and file-scheme MEDIA_MOUNTED; trim service created, 1 to 2, nothing
     * registered; one destroyed, 2 to 1, receiver kept; the other destroyed, 1 to 0, receiver
     * unregistered. Calls that change no registration fall through to the logging branch.
     */
    private void receiverStatusController(boolean isEnable) {
       Log.i(TAG, "pre sLaunchedServiceCount : " + sLaunchedServiceCount);
       if (isEnable && sLaunchedServiceCount++ == 0) {
           IntentFilter filter = new IntentFilter();
           filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
           registerReceiver(myReceiver, filter);
           // MEDIA_MOUNTED carries the volume's file Uri, so its filter needs the scheme.
           IntentFilter mountedFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
           mountedFilter.addDataScheme("file");
           registerReceiver(myReceiver, mountedFilter);
       } else if (!isEnable && --sLaunchedServiceCount == 0) {
           // An IllegalArgumentException whose message mentions an unregistered receiver is logged
           // and swallowed; any other is rethrown.
           try {
               unregisterReceiver(myReceiver);
           } catch (IllegalArgumentException e) {
               String errMsg = e.getMessage();
               if (errMsg.contains("Receiver not registered")) {
                   Log.w(TAG, "Receiver not registered ");
               } else {
                   throw e;// let others handle it
               }
           }
       }else {
           Log.i(TAG,"Not change receiver state, since sLaunchedServiceCount:" + sLaunchedServiceCount  + " To enable:" + isEnable);
       }
    }
    /**
     * Subclasses hand this adapter to their converter; its onComplete, onError and onCanceled are
     * the only places that remove a task and start the next one.
     */
    protected VideoConverterListenerAdapter getTaskListener() {
        return mTaskListener;
    }

    /**
     * execute starts converting the task bundle, and the queue advances only when the listener
     * reports an outcome. cancel receives the client's bundle, which need not be the running task.
     */
    abstract protected void execute(Bundle bundle);

    abstract protected void cancel(Bundle bundle);

    /**
     * Marks the task PROCESSING before the subclass starts it, so a client asking for the current
     * task sees it as running.
     */
    private void innerExecute(Bundle bundle) {
        setTaskState(bundle, TaskState.PROCESSING);
        execute(bundle);
    }

    /**
     * Returns the entry the map's iteration yields first, or null for an empty queue; locking
     * mTaskQueue keeps the iteration from racing with puts and removes.
     */
    private Bundle getCurrentTask() {
        synchronized (mTaskQueue) {
            Bundle task = null;
            for (Bundle tmp : mTaskQueue.values()) {
                // Get first task
                task = tmp;
                break;
            }
            return task;
        }
    }

    /**
     * Handles STORAGE_ACTION. Temp files are removed only when nothing is queued, since a running
     * task writes its output to a temp path.
     */
    private void removeTempFileIfNoTask(){
        Log.d(TAG, "in removeTempFileIfNoTask");
        if (mTaskQueue.isEmpty()) {
            CommonUtils.removeTempFile(this.getApplicationContext());
        }
    }

    /**
     * Task state lives in the bundle under KEY_TASK_STATE, so it travels to clients with the
     * bundle; a null bundle is ignored.
     */
    private void setTaskState(Bundle bundle, TaskState state) {
        if (bundle != null) {
            bundle.putParcelable("KEY_TASK_STATE", state);
        }
    }

    /**
     * Each saved task is treated as failed: its temp output is deleted, a fail notification is
     * shown and listeners get SERVICE_BE_KILLED for its input path. Example: a saved KEY_TASK_ID
     * of "7" is rewritten as the int 7 before showFailNotificationImp reads it with getInt.
     */
    private void loadPreviousTask() {
        ArrayList<Bundle> taskQueue = mTaskSavingHelper.loadQueue();
        if (taskQueue != null && !taskQueue.isEmpty()) {
            Log.d(TAG, "find remain taskQueue!! , size: " + taskQueue.size());
            for (Bundle bundle : taskQueue) {
                // Partial output from an interrupted run is deleted. The ids and the hyperlapse mode
                // were saved as strings and are turned back into ints for showFailNotificationImp;
                // a non-numeric value throws NumberFormatException.
                String tmp = bundle.getString("KEY_OUTPUT_TEMP_FILE_PATH", "");
                if (tmp != null && !tmp.isEmpty()) {
                    FileUtils.deleteFile(tmp);
                }
                tmp = bundle.getString("KEY_NOTIFICATION_ID", "0");
                bundle.putInt("KEY_NOTIFICATION_ID", Integer.parseInt(tmp));
                tmp = bundle.getString("KEY_TASK_ID", "0");
                bundle.putInt("KEY_TASK_ID", Integer.parseInt(tmp));
                tmp = bundle.getString("KEY_HYPERLAPSE_CONVERT_MODE", "0");
                bundle.putInt("KEY_HYPERLAPSE_CONVERT_MODE", Integer.parseInt(tmp));

                showFailNotification(bundle);
                mTaskSavingHelper.deleteQueue();
                mServiceCallbackHelper.callbackOnError(
                        bundle.getString("KEY_FILE_PATH"),
                        ErrorCode.SERVICE_BE_KILLED,
                        null);
            }
        }
    }

    /**
     * A null KEY_FILE_PATH breaks out before any reply, so the client gets no ADD_TASK message,
     * while a duplicate path is left queued as it is and still answered. A new task gets an id,
     * output and temp paths and the QUEUED state, and runs at once only if it is the sole entry;
     * otherwise checkTaskQueue starts it when the tasks before it finish.
     */
    private void addTaskInternal(Messenger messenger, Bundle bundle) {
        String filePath = bundle.getString("KEY_FILE_PATH");
        do {
            if (filePath == null) {
                Log.e(TAG, "file path of task is null");
                break;
            }

            // The counter advances even when the path turns out to be a duplicate. Example: with
            // the counter at 100, a duplicate request uses up 100 and the next new task gets 101.
            int notificationId = sNextAvailableId++;
            synchronized (mTaskQueue) {
                if (mTaskQueue.get(filePath) == null) {
                    Log.d(TAG, "add Task, notification Id = " + notificationId);
                    bundle.putInt("KEY_NOTIFICATION_ID", notificationId);

                    // 1: output is a semi video, 2: output is a normal video
                    int hyperlapseConvertMode = bundle.getInt("KEY_HYPERLAPSE_CONVERT_MODE", 0);

                    String dstPath = null;
                    // Converter mode marks the output name as a semi video. It then deletes the
                    // previous semi video, whose path onComplete kept in Preference, from disk and
                    // from the media database, and cancels notification 0, the id onComplete gives
                    // semi video completions.
                    if (hyperlapseConvertMode == Constants.HYPERLAPSE_MODE_CONVERTER) {
                        dstPath = HyperlapseFileUtils.addSemiVideoFileNameMark(filePath);

                        String lastPath = Preference.getPath(VideoEditorService.this, Preference.LAST_SEMIVIDEO_PATH);
                        if(lastPath != null && FileUtils.deleteFile(lastPath))
                        {
                            MediaStoreHelper.MP_deleteDataFromDB(VideoEditorService.this, lastPath);
                            NotificationUtils.getManager(this).cancelNotification(0);
                            Log.i(TAG, "delete semi video success!");
                        }
                    } else if (hyperlapseConvertMode == Constants.HYPERLAPSE_MODE_EDITOR) {
                        // Editor mode on a marked semi video passes the unmarked path to
                        // FileUtils.getNextFileName, so the output name comes from the unmarked
                        // path.
                        if (HyperlapseFileUtils.hasHiddenSemiVideoFileNameMark(filePath)) {
                            String tmpFilePath = HyperlapseFileUtils.removeSemiVideoFileNameMark(filePath);
                            dstPath = FileUtils.getNextFileName(tmpFilePath);
                        } else {
                            dstPath = FileUtils.getNextFileName(filePath);
                        }
                    } else {
                        dstPath = FileUtils.getNextFileName(filePath);
                    }

                    // Conversion writes to the temp path; onComplete renames it to dstPath, and
                    // loadPreviousTask deletes it after an interrupted run.
                    String tmpPath = FileUtils.addTempFilePostfix(dstPath);
                    Log.d(TAG, "outputPath: " + dstPath + "  tempOutputPath: " + tmpPath);
                    bundle.putString("KEY_OUTPUT_FILE_PATH", dstPath);
                    bundle.putString("KEY_OUTPUT_TEMP_FILE_PATH", tmpPath);
                    setTaskState(bundle, TaskState.QUEUED);
                    mTaskQueue.put(filePath, bundle);

                    // A size of 1 right after the put means the queue was empty, so no other task
                    // is running.
                    if (mTaskQueue.size() == 1) {
                        innerExecute(bundle);
                    }
                }
            }

            // The reply carries what equal to the ADD_TASK ordinal, 3, and no data, so
            // TaskCallbackHandler.onAddTaskCompleted receives the empty bundle that getData
            // creates.
            if (messenger != null) {
                Message callbackMsg = Message.obtain();
                callbackMsg.what = TASK_TYPE.ADD_TASK.ordinal();
                try {
                    messenger.send(callbackMsg);
                } catch (RemoteException e) {
                    Log.d(TAG, "failed to send message back", e);
                }
            }
        } while(false);
    }

    /**
     * The entry the queue yields first, the running task, is marked CANCELING before the subclass
     * cancel hook sees the client's bundle. Removal waits for the listener's onCanceled, and the
     * client's own bundle is echoed back in the reply.
     */
    private void cancelTaskInternal(Messenger messenger, Bundle bundle) {
        synchronized (mTaskQueue) {
            Bundle task = null;
            for (Bundle tmp : mTaskQueue.values()) {
                task = tmp;
                break;
            }

            if (task != null) {
                setTaskState(task, TaskState.CANCELING);
            }
        }
        cancel(bundle);

        if (messenger != null) {
            Message callbackMsg = Message.obtain();
            callbackMsg.what = TASK_TYPE.CANCEL_TASK.ordinal();
            callbackMsg.setData(bundle);
            try {
                messenger.send(callbackMsg);
            } catch (RemoteException e) {
                Log.d(TAG, "failed to send message back", e);
            }
        }
    }

    /**
     * Called on the worker thread just before the task is sent to the client; the argument is null
     * when the queue is empty.
     */
    protected void onGetCurrentTask(Bundle bundle) {
        //give subclass a hook to check bundle
    }

    /**
     * The reply's data is the queued task bundle itself, KEY_TASK_STATE included, or nothing when
     * idle.
     */
    private void getTaskInternal(Messenger messenger) {
        Bundle currentTask = getCurrentTask();
        onGetCurrentTask(currentTask);
        Message msg = Message.obtain();
        msg.what = TASK_TYPE.ASY_GET_CURR_TASK.ordinal();
        msg.setData(currentTask);

        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Log.d(TAG, "failed to send message back", e);
        }
    }

    /**
     * Called by the listener after it removes a task, and starts whichever entry now comes first.
     * The lock covers only the lookup, and innerExecute runs outside it.
     */
    private void checkTaskQueue() {
        Bundle nextTask = null;
        synchronized (mTaskQueue) {
            if (!mTaskQueue.isEmpty()) {
                nextTask = mTaskQueue.values().iterator().next();
            }
        }

        if (nextTask != null) {
            innerExecute(nextTask);
        }
    }

    private Runnable shutdownRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (this) {
                // Stops only when no client is bound; otherwise the service keeps running, and the
                // next worker message arms the timer again.
                if (false==mAtLeastOneClientIsConnected) {
                    Log.i(TAG, "shutdownRunnable trigger shutdown for service:" + this );
                    stopSelf();
                }
            }
        }
    };
    /**
     * Each call removes the pending runnable and posts it again 10 seconds later. Example: worker
     * messages at 0 s and 4 s leave a single check at 14 s.
     */
    protected void checkForShutdown(){
        mWorkerHandler.removeCallbacks(shutdownRunnable);
        mWorkerHandler.postDelayed(shutdownRunnable, 10*1000);
    }

    /**
     * Converter callbacks, given the worker looper. Every callback is synchronized on the adapter,
     * so no two callbacks interleave, and each terminal callback removes the task by input path
     * and then calls checkTaskQueue.
     */
    private class VideoConverterListenerAdapter extends VideoConverterListener {

        public VideoConverterListenerAdapter(Looper looper) {
            super(looper);
        }

        @Override
        synchronized public void onError(String filePath, ErrorCode code, String msg) {
            Log.d(TAG, "onError :" + code + ", remove task :" + filePath);

            // HW_DECODER_RESUME_FAIL leaves a fail notification whose tap restarts the task
            // through IntentDispatcher; other errors only clear the task's notification. Both read
            // the queued bundle, so they run before the remove below.
            if (code == ErrorCode.HW_DECODER_RESUME_FAIL) {
                Bundle bundle = mTaskQueue.get(filePath);
                showFailNotification(bundle);
            } else {
                sendCancelNotification(filePath);
            }

            mTaskQueue.remove(filePath);
            mServiceCallbackHelper.callbackOnError(filePath, code, msg);

            checkTaskQueue();
        }

        @Override
        synchronized public void onPaused(String filePath) {
            // Pause and progress bundles come from the subclass, and each is tagged with the
            // task's notification id, which is -1 when the path is no longer queued.
            Bundle bundle = VideoEditorService.this.preparePauseNotification();
            bundle.putInt("KEY_NOTIFICATION_ID", getNotificationId(filePath));
            mNotifiCationHandler.sendPauseNotification(bundle);
        }

        @Override
        synchronized public void onProgress(String filePath, int progress) {
            Log.d(TAG, "onProgress, task :" + filePath);

            Bundle bundle = VideoEditorService.this.prepareProgressNotification();
            bundle.putInt("KEY_NOTIFICATION_ID", getNotificationId(filePath));
            bundle.putInt("KEY_PROGRESS", progress);
            mNotifiCationHandler.sendProgressNotification(bundle);
            mServiceCallbackHelper.callbackOnProgress(filePath, progress);
        }

        @Override
        synchronized public void onComplete(String inputPath, Bundle param) {
            Log.d(TAG, "onComplete, remove task :" + inputPath);

            String uriPath, dstPath = null, tmpPath = null;
            Uri mmpUri = null, mpUri = null, outputFileUri = null;
            Result result = new Result();
            // Must come before the remove below, because getNotificationId reads the id from the
            // queued bundle and would get -1 afterwards.
            sendCancelNotification(inputPath);

            Bundle bundle = mTaskQueue.remove(inputPath);
            // The do-while(false) block is a breakable sequence: the first failing step records
            // its error in result and skips the rest, leaving outputFileUri null.
            do {
                if (bundle == null) {
                    result.put(ErrorCode.UNKNOWN_ERROR, "Can't find task bundle in task queue");
                    break;
                }

                uriPath = bundle.getString("KEY_FILE_URI_PATH");
                dstPath = bundle.getString("KEY_OUTPUT_FILE_PATH");
                tmpPath = bundle.getString("KEY_OUTPUT_TEMP_FILE_PATH");

                Log.d(TAG, "uriPath: " + uriPath + "  dstPath: " + dstPath + "  tmpPath: " + tmpPath);
                if (TextUtils.isEmpty(tmpPath)) {
                    result.put(ErrorCode.UNKNOWN_ERROR, "No output file path");
                    break;
                }

                // A failed timestamp copy is only logged; the task can still succeed.
                if (!FileUtils.copyLastModifiedTime(inputPath, tmpPath)) { // cannot modify last modified date
                    Log.e(TAG, "Modify last modified date fail");
                }

                if (!FileUtils.renameFile(tmpPath, dstPath)) { // rename fail
                    result.put(ErrorCode.IO_EXCEPTION, "rename file fail");
                    break;
                }

                // A semi video output goes through MP_scanFile, schedules the expiry alarm and has
                // its path remembered for the next converter-mode addTaskInternal to delete. Every
                // other output goes through MMP_scanFile.
                if (HtcZoeUtil.isSemiVideo(dstPath)) {
                    mmpUri = MediaStoreHelper.MP_scanFile(VideoEditorService.this, dstPath);
                    SemiVideoExpireUtil.setAlarm(VideoEditorService.this);
                    Preference.setPath(VideoEditorService.this,Preference.LAST_SEMIVIDEO_PATH, dstPath);
                } else {
                    mmpUri = MediaStoreHelper.MMP_scanFile(VideoEditorService.this, dstPath);
                }

                if (mmpUri == null) { // scanFile operation fail
                    result.put(ErrorCode.IO_EXCEPTION, "scanFile() fail");
                    break;
                }

                final boolean isSemiVideo = HtcZoeUtil.isSemiVideo(dstPath);
                if(!isSemiVideo){
                    BIReporter.reportSaveBIInfo(VideoEditorService.this, dstPath);
                }

                // Source metadata is cloned onto the new entry in three cases. For a marked semi
                // video input it comes from the entry of the unmarked path, found by id and
                // skipped when the id is negative. For other semi video inputs, and for normal
                // inputs with normal outputs, it comes from the input URI; a normal input
                // producing a semi video clones nothing.
                if (HtcZoeUtil.isSemiVideo(inputPath)) {
                    if(HyperlapseFileUtils.hasHiddenSemiVideoFileNameMark(inputPath)){
                        String tmpFilePath = HyperlapseFileUtils.removeSemiVideoFileNameMark(inputPath);
                        int id = MediaStoreHelper.MMP_getIdValue(VideoEditorService.this, tmpFilePath);

                        if(id >= 0) {
                            Uri originUri = MediaStoreHelper.VIDEO_BASE_URI_MMP;
                            originUri = Uri.withAppendedPath(originUri, id+"");
                            MediaStoreHelper.MMP_cloneSources(VideoEditorService.this, originUri, mmpUri);
                        }
                    } else {
                        MediaStoreHelper.MMP_cloneSources(VideoEditorService.this, Uri.parse(uriPath), mmpUri);
                    }
                } else if (!isSemiVideo) {
                    MediaStoreHelper.MMP_cloneSources(VideoEditorService.this, Uri.parse(uriPath), mmpUri);
                }

                // The MP form of the URI is preferred, and the MMP one is used when the conversion
                // returns null.
                mpUri = MediaStoreHelper.convertURI_MMPtoMP(mmpUri);
                outputFileUri = (mpUri != null) ? mpUri : mmpUri;
            } while (false);

            Log.d(TAG, String.format("Result Code: %s  Result Msg: %s", result.code, result.msg));
            // On failure both the temp and final files are deleted, so a successful rename
            // followed by a failed scan leaves no output behind.
            if (result.hasError()) {
                FileUtils.deleteFile(tmpPath);
                FileUtils.deleteFile(dstPath);
                mServiceCallbackHelper.callbackOnError(inputPath, result.code, result.msg);
            } else {
                // Semi video completions use the fixed id 0, so each replaces the previous one and
                // addTaskInternal can cancel it; other completions take a fresh id from the
                // counter instead of the task's progress id.
                if (HtcZoeUtil.isSemiVideo(dstPath)) {
                    bundle.putInt("KEY_NOTIFICATION_ID", 0);
                }
                else {
                    bundle.putInt("KEY_NOTIFICATION_ID", sNextAvailableId++);
                }

                bundle.putString("KEY_OUTPUT_URI_PATH", outputFileUri.toString());
                bundle.putAll(VideoEditorService.this.prepareCompleteNotification());
                mNotifiCationHandler.sendCompletelNotification(bundle);

                mServiceCallbackHelper.callbackOnComplete(inputPath, dstPath, outputFileUri);

                // A marked semi video input is reported to ShoeBoxHelper under its unmarked path,
                // and a semi video produced from a normal input is not reported.
                if (HtcZoeUtil.isSemiVideo(inputPath)) {
                    if(HyperlapseFileUtils.hasHiddenSemiVideoFileNameMark(inputPath)){
                        String tmpFilePath = HyperlapseFileUtils.removeSemiVideoFileNameMark(inputPath);
                        ShoeBoxHelper.notifyEditing(VideoEditorService.this, tmpFilePath, dstPath);
                    } else {
                        ShoeBoxHelper.notifyEditing(VideoEditorService.this, inputPath, dstPath);
                    }
                } else if (!HtcZoeUtil.isSemiVideo(dstPath)) {
                    ShoeBoxHelper.notifyEditing(VideoEditorService.this, inputPath, dstPath);
                }
            }

            // checkTaskQueue starts the next task, and stopForeground leaves any foreground state
            // entered by checkPreviousTask.
            checkTaskQueue();
            stopForeground();
        }

        @Override
        synchronized public void onCanceled(String filePath) {
            Log.d(TAG, "onCanceled, remove task :" + filePath);

            sendCancelNotification(filePath);
            mTaskQueue.remove(filePath);
            mServiceCallbackHelper.callbackOnCancel(filePath);

            checkTaskQueue();
        }

        /**
         * Calls the framework stopForeground(true) directly, which leaves hasStartForeground set.
         */
        private void sendCancelNotification(String filePath) {
            stopForeground(true);
            mNotifiCationHandler.sendCancelNotification(filePath, getNotificationId(filePath));
        }

        private int getNotificationId(String filePath) {
            // Get notification id from task
            Bundle bundle = mTaskQueue.get(filePath);
            int notificationId = -1;
            if( bundle != null ) {
                notificationId = bundle.getInt("KEY_NOTIFICATION_ID");
            }
            Log.d(TAG, "getNotificationId, notification Id = " + notificationId);
            return notificationId;
        }

        /**
         * Holds the first error of onComplete: a null code means success, and put overwrites any
         * earlier value.
         */
        class Result {
            ErrorCode code;
            String    msg;

            void put(ErrorCode code, String msg) {
                this.code = code;
                this.msg = msg;
            }

            boolean hasError() {
                return code != null;
            }
        }
    }

    /**
     * Runs every client request on the worker looper; the SoftReference lets messages for a
     * collected service be dropped.
     */
    protected static class WorkerHandler extends Handler{
        private final SoftReference<VideoEditorService> mRef;

        WorkerHandler(VideoEditorService serv, Looper looper) {
            super(looper);
            mRef = new SoftReference<VideoEditorService>(serv);
       }

        /**
         * what is the request's ordinal, and the payload is a WorkerMessage carrying the client's
         * Messenger, bundle and extra object.
         */
        public void sendMessage(TASK_TYPE task, Messenger messenger, Bundle bundle, Object object) {
            Message msg = obtainMessage(task.ordinal());
            msg.obj = WorkerMessage.obtain(task, messenger, bundle, object);
            msg.sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            VideoEditorService serv = mRef.get();
            WorkerMessage worker = (WorkerMessage) msg.obj;

            if (serv == null || worker == null) {
                return;
            }

            // Every handled message, whatever its type, resets the idle timer.
            serv.checkForShutdown();
            TASK_TYPE type = worker.type;

            switch (type) {
                case LOAD_PREVIOUS:
                    serv.loadPreviousTask();
                    break;
                case STORAGE_ACTION:
                    serv.removeTempFileIfNoTask();
                    break;
                case ADD_TASK:
                    serv.addTaskInternal(worker.messenger, worker.bundle);
                    break;
                case CANCEL_TASK:
                    serv.cancelTaskInternal(worker.messenger, worker.bundle);
                    break;
                case ASY_GET_CURR_TASK:
                    serv.getTaskInternal(worker.messenger);
                    break;
                default:
                    break;
            }

            // Recycled after the switch, with its fields cleared so the pool keeps no bundles or
            // messengers alive.
            worker.recycle();
        }

        /**
         * Pooled carrier for request data. recycle pushes instances onto a singly linked list
         * guarded by sPoolSync and capped at MAX_POOL_SIZE, 50; past the cap an instance is left
         * to garbage collection.
         */
        public static class WorkerMessage {
            private static final Object sPoolSync = new Object();
            private static WorkerMessage sPool;
            private static int sPoolSize = 0;
            private static final int MAX_POOL_SIZE = 50;

            WorkerMessage next;

            public TASK_TYPE type;
            public Messenger messenger;
            public Bundle bundle;
            public Object obj;

            private WorkerMessage(){}

            public static WorkerMessage obtain(TASK_TYPE type, Messenger messenger, Bundle bundle, Object object) {
                synchronized (sPoolSync) {
                    if (sPool != null) {
                        WorkerMessage m = sPool;
                        sPool = m.next;
                        m.next = null;
                        sPoolSize--;
                    }
                }

                WorkerMessage m = new WorkerMessage();
                m.type = type;
                m.messenger = messenger;
                m.bundle = bundle;
                m.obj = object;
                return m;
            }

            public void recycle() {
                type = null;
                messenger = null;
                bundle = null;
                obj = null;

                synchronized (sPoolSync) {
                    // Recycle the message without loss. Even if the msg is dropped,
                    // gc will handle it.
                    if (sPoolSize < MAX_POOL_SIZE) {
                        next = sPool;
                        sPool = this;
                        sPoolSize++;
                    }
                }
            }
        }
    } // End of WorkerHandler

    abstract protected void showFailNotification(Bundle bundle);

    /**
     * The tap intent targets IntentDispatcher as a service and carries the source URI, path,
     * KEY_SECTORS, task id, KEY_FORCE_NEW_TASK set to true and the activity class to open. The
     * notification id is also the PendingIntent request code, so tasks with different ids keep
     * separate intents, and FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
     */
    protected void showFailNotificationImp(Bundle bundle, Class<?> clazz, String title) {
        String originPath = bundle.getString("KEY_OUTPUT_FILE_PATH");
        int notificationId = bundle.getInt("KEY_NOTIFICATION_ID", 0);
        int taskId = bundle.getInt("KEY_TASK_ID", 0);

        Bundle extras = new Bundle();
        extras.putString("KEY_FILE_URI_PATH", bundle.getString("KEY_FILE_URI_PATH"));
        extras.putString("KEY_FILE_PATH", bundle.getString("KEY_FILE_PATH"));
        extras.putSerializable("KEY_SECTORS", bundle.getSerializable("KEY_SECTORS"));
        extras.putInt("KEY_TASK_ID", taskId);
        extras.putBoolean("KEY_FORCE_NEW_TASK", true);

        Intent intent = new Intent(this, IntentDispatcher.class);
        intent.putExtras(extras);
        intent.putExtra("KEY_TARGET_ACTIVITY_CLASS", clazz);
        PendingIntent pendingIntent = PendingIntent.getService(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int multiplyColor = HtcConfigurationHelp.getMultiplyColor(HtcConfigurationHelp.createContextTheme(this.getApplicationContext()));
        // The text is the output file name, and the notification cancels itself when tapped.
        Notification.Builder builder = new Notification.Builder(this)
            .setContentIntent(pendingIntent)
            .setContentTitle(title)
            .setContentText(FileUtils.getFileName(originPath))
            .setColor(multiplyColor)
            .setSmallIcon(R.drawable.stat_notify_error)
            .setAutoCancel(true)
            .setWhen(0);

        final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // On O and later the notification goes to a high-importance error channel; calling
        // createNotificationChannel again with an existing id does not create a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel_name_error", this.getString(R.string.channel_name_error), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = builder.setChannelId("channel_name_error");
        }

        // Posted under the same id that the task's pause and progress bundles carry.
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Only runs on API levels above O. An intent without extras returns with nothing set up, while
     * a null intent still calls initDocumentFile with the stored static values. When extras exist,
     * a missing storage_volume, storage_path, permission_path or file_path overwrites the stored
     * value with null, but an empty or missing URI keeps the previous one.
     */
    private void getParamsFromIntent(Intent intent) {
        Log.i(TAG,"Service getParamsFromIntent:" + intent);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                storageVolume = (StorageVolume) bundle.getParcelable("storage_volume");
                String uri = bundle.getString("uri_for_permission_path", null);
                if (!TextUtils.isEmpty(uri)) {
                    uriForPermissionPath = Uri.parse(uri);
                }
                storagePath = bundle.getString("storage_path", null);
                permissionPath = bundle.getString("permission_path", null);
                filePath = bundle.getString("file_path", null);
            }
            FileUtils.initDocumentFile(storageVolume, uriForPermissionPath, storagePath, permissionPath, filePath, getApplicationContext());
        }
    }

    /**
     * Subclass bundles that are merged with task data before reaching the notification handler;
     * restartNotification must supply "contentTitle" and "iconDrawableId".
     */
    abstract protected Bundle preparePauseNotification();

    abstract protected Bundle prepareProgressNotification();

    abstract protected Bundle prepareCompleteNotification();

    abstract protected Bundle restartNotification();

    /**
     * Client-side receiver for replies. The no-argument Handler constructor binds to the creating
     * thread's looper, so that thread needs one. handleMessage is final and maps what back through
     * TASK_TYPE ordinals, and a value outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static class TaskCallbackHandler extends Handler {
        public TaskCallbackHandler() {
            super();
        }

        @Override
        public final void handleMessage(Message msg) {
            TASK_TYPE type = TASK_TYPE.values()[msg.what];
            switch (type) {
                case ADD_TASK:
                    onAddTaskCompleted(msg.getData());
                    break;
                case CANCEL_TASK:
                    onCancelTaskCompleted(msg.getData());
                    break;
                case ASY_GET_CURR_TASK:
                    onAsyGetTaskCompleted(msg.getData());
                    break;
                default:
                    break;
            }
        }

        /**
         * Hooks for subclasses; each gets the reply's getData(), an empty bundle when the service
         * sent none.
         */
        protected void onAsyGetTaskCompleted(Bundle task) {}

        protected void onAddTaskCompleted(Bundle task) {}

        protected void onCancelTaskCompleted(Bundle task) {}
    }
}
