package com.htc.trimslow.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.htc.trimslow.utils.Log;
import com.htc.trimslow.utils.VideoSectors;

import java.util.List;

/**
 * Routes a launch request either to an already running task, which is brought to the front, or to
 * a fresh start of the target activity. The service stops itself after each request.
 */
public class IntentDispatcher extends Service {

    private static final String TAG = IntentDispatcher.class.getSimpleName();

    @Override
    public int onStartCommand(Intent inputIntent, int flags, int startId) {
        Log.d(TAG, "+++ onStartCommand() - inputIntent: " + inputIntent + "  flags: " + flags + "  startId: " + startId);
        // A missing KEY_TASK_ID is read as 0.
        int taskID = inputIntent.getIntExtra("KEY_TASK_ID", 0);
        Log.d(TAG, "taskID: " + taskID);

        Class targetActivityClass = (Class)inputIntent.getSerializableExtra("KEY_TARGET_ACTIVITY_CLASS");

        boolean toStartNewIntent = true;

        // Determine if any actived activity of TrimSlowProcess is on top, if yes, execute "moveTaskToFront", so no duplicate activity would be created
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Only the 30 most recent tasks are checked. A matching task beyond those is treated as
        // not running, so a new activity is started.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(30);
        for(ActivityManager.RunningTaskInfo task : tasks) {
            if(task.id == taskID) {
                Log.d(TAG, "task is running, task.id : " + task.id);
                if(task.topActivity.getClassName().equals(targetActivityClass.getName())) {
                    Log.d(TAG, "task top activity correct, task.topActivity : " + task.topActivity);
                    // The task is reused only when its id matches, its top activity is the target
                    // class, and more than one activity is running in it.
                    if(task.numRunning > 1) {
                        // Task that is already running
                        toStartNewIntent = false;
                        Log.d(TAG, "task numRunning > 1, task.numRunning : " + task.numRunning);
                        break;
                    }
                }
            }
        }

        // KEY_FORCE_NEW_TASK overrides the reuse decision made above.
        boolean isForceNewTask = inputIntent.getBooleanExtra("KEY_FORCE_NEW_TASK", false);
        if (toStartNewIntent || isForceNewTask) {
            // Task that has not been created, or a new one is forced
            Log.d(TAG, "start activity directly!");
            Intent targetIntent = new Intent(this, targetActivityClass);
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |           // If the activity already exists in history, it will be brought to the foreground and activities above it in the history are destroyed.
                                  Intent.FLAG_ACTIVITY_NEW_TASK |            // Allows the creation of a new Task for an Activity (this time it's really necessary since we're calling startActivity() from outside Context)
                                  Intent.FLAG_ACTIVITY_NO_HISTORY);          // The activity is not kept in the history stack once the user leaves it.
            // Extras are renamed for the target: KEY_FILE_URI_PATH becomes "data" and
            // KEY_FILE_PATH becomes "file". Null or empty strings and a null sector set are not
            // forwarded.
            String uriPath = inputIntent.getStringExtra("KEY_FILE_URI_PATH");
            String srcVideoPath = inputIntent.getStringExtra("KEY_FILE_PATH");
            VideoSectors sectorsArray = (VideoSectors) inputIntent.getSerializableExtra("KEY_SECTORS");
            if(!TextUtils.isEmpty(uriPath)) {
                targetIntent.putExtra("data", uriPath);
            }
            if(!TextUtils.isEmpty(srcVideoPath)){
                targetIntent.putExtra("file", srcVideoPath);
            }
            if(sectorsArray!=null) {
                targetIntent.putExtra("KEY_SECTORS", sectorsArray);
            }
            startActivity(targetIntent);
        }
        else {
            Log.d(TAG, "moveTaskToFront!");
            am.moveTaskToFront(taskID, 0);
        }

        // All work is done synchronously above. START_NOT_STICKY means the system does not
        // recreate the service after its process is killed unless new start requests are pending.
        stopSelf();
        Log.d(TAG, "--- onStartCommand()");
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used through startService.
        return null;
    }
}
