/*
 * Runs submitted tasks one at a time on a single background thread that starts as soon as the
 * engine is constructed. submitTask attaches the application context and callback and queues the
 * task. run takes tasks in order, skipping ones already canceled. quit raises a stop flag, cancels
 * the running task and queues an empty task to wake a waiting take; afterwards run executes
 * whatever is still queued before it ends.
 */
package com.htc.zeroediting.task;

import android.content.Context;
import android.util.Log;

import com.htc.zeroediting.util.FileUtils;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ZeroEngine extends Thread {
    private static final String TAG = ZeroEngine.class.getSimpleName();

    private final BlockingQueue<BaseTask> mTaskQueue;
    /**
     * Set by quit; once true, submitTask refuses new tasks and the main loop stops after its
     * current pass.
     */
    private final AtomicBoolean mQuit;
    /**
     * Guards mCurrentRunningTask between the engine thread and callers of quit.
     */
    private Object mCurrentTaskLock;
    private Context mContext;
    private BaseTask mCurrentRunningTask;


    public ZeroEngine(Context context) {
        super(TAG);
        mTaskQueue = new LinkedBlockingQueue<>();
        mQuit = new AtomicBoolean(false);
        mCurrentTaskLock = new Object();
        mContext = context.getApplicationContext();
        setDaemon(true);
        setPriority(Thread.MAX_PRIORITY);
        start();
    }

    /**
     * Returns false for a null task, after quit, or when put is interrupted; the queue is
     * unbounded, so put does not wait for room.
     */
    boolean submitTask(BaseTask task, ZeroEngineCallback callback) {
        boolean isSuccess = false;
        if (task == null) {
            Log.w(TAG, "sbumitTask null task");
        } else if (mQuit.get()) {
            Log.w(TAG, "sumbitTask abort task: " + task);
        } else {
            try {
                task.setContext(mContext);
                task.setCallback(callback);
                mTaskQueue.put(task);
                Log.w(TAG, "sumbitTask: " + task.getClass().getSimpleName());
                isSuccess = true;
            } catch (InterruptedException e) {
                Log.w(TAG, "sumbitTask interrupted", e);
            }
        }
        return isSuccess;
    }

    public void quit() {
        mQuit.set(true);
        synchronized (mCurrentTaskLock) {
            if (mCurrentRunningTask != null) {
                mCurrentRunningTask.cancel();
            }
        }
        try {
            // Does nothing itself; it only makes take return so the loop sees the stop flag.
            BaseTask dummyTask = new BaseTask() {
                @Override
                protected ZeroEngineResult taskExecute() {
                    return null;
                }
            };

            mTaskQueue.put(dummyTask);
        } catch (InterruptedException e) {
            Log.w(TAG, "" + e, e);
        }
    }

    @Override
    public void run() {
        onCreate();
        while (!mQuit.get()) {
            try {
                BaseTask task = mTaskQueue.take();
                if (task.isCanceled() == false) {
                    synchronized (mCurrentTaskLock) {
                        mCurrentRunningTask = task;
                    }
                    // Runs outside the lock so quit can reach the task and cancel it while it
                    // executes.
                    mCurrentRunningTask.execute();
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "Terminating " + this.getName(), e);
                break;
            } finally {
                // Cleared on every pass, including the interrupted one, so quit does not cancel a
                // task that has already finished.
                synchronized (mCurrentTaskLock) {
                    mCurrentRunningTask = null;
                }
            }
        }

        // Remaining tasks, the wake-up task among them, are executed in order; run is the only
        // consumer here, so take does not block after isEmpty returns false.
        while (!mTaskQueue.isEmpty()) {
            try {
                BaseTask task = mTaskQueue.take();
                task.execute();
            } catch (InterruptedException e) {
                Log.w(TAG, "Interrupt " + this.getName(), e);
            }
        }
        onDestroy();
    }

    /**
     * Runs on the engine thread before the first task and creates the external root directory if
     * it is missing.
     */
    private void onCreate() {
        Log.d(TAG, "+++ ZeroEngine onCreate: " + this);
        File file = FileUtils.getExternalRootDir();
        if (file.exists() == false) {
            file.mkdirs();
        }
        Log.d(TAG, "--- ZeroEngine onCreate: " + this);
    }

    private void onDestroy() {
        Log.d(TAG, "+++ ZeroEngine onDestroy: " + this);
        Log.d(TAG, "--- ZeroEngine onDestroy: " + this);
    }
}
