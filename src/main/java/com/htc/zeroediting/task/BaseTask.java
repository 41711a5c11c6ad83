/*
 * Runs one unit of work and hands its result to a callback on the main thread. execute() times and
 * logs the subclass's taskExecute() and turns any exception into an ERROR result. It skips the
 * callback when cancel() is called before or during the run. The caller sets the context and
 * callback before execute(). execute() runs taskExecute on whatever thread calls it.
 */
package com.htc.zeroediting.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class BaseTask {

    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    private boolean mCanceled;
    private long mStartTime;

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread executes the
     * task.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    ZeroEngineCallback mCallback;
    ZeroEngineResult mTaskResult;

    public BaseTask() {
    }

    public void setContext(Context context) {
        // Keeps the application context so the task does not hold on to a shorter-lived context.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public void setCallback(ZeroEngineCallback cb) {
        mCallback = cb;
    }

    public ZeroEngineCallback getCallback() {
        return mCallback;
    }

    protected abstract ZeroEngineResult taskExecute() throws Exception;

    /**
     * Final, so every subclass gets the same cancel, error and logging handling around
     * taskExecute.
     */
    public final void execute() {
        try {
            logStart();
            if (isCanceled()) {
                Log.d(TAG, "task is canceled");
                // Returning inside the try still runs the finally block, so the timing and a null
                // result are logged, but no callback is posted.
                return;
            }
            mTaskResult = taskExecute();
        } catch (Exception e) {
            // Any exception becomes an ERROR result carrying that exception, so the callback still
            // fires.
            mTaskResult = new ZeroEngineResult.Builder()
                    .setResultCode(ZeroEngineResultCode.ERROR)
                    .setException(e).build();
        } finally {
            logExecute();
            logResult();
        }

        // Checked again because cancel may arrive while taskExecute runs. A canceled task never
        // posts its result.
        if (isCanceled()) {
            Log.d(TAG, "task is canceled");
        } else if (mCallback != null) {
            // Posted rather than called directly, so the callback runs on the main thread.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onCallback(mTaskResult);
                }
            });
        }
    }

    public void cancel() {
        mCanceled = true;
    }

    protected boolean isCanceled() {
        return mCanceled;
    }

    private void logStart() {
        Log.d(TAG, "############### Task Start ###############");
        mStartTime = System.currentTimeMillis();
    }

    private void logExecute() {
        double takeTime = (System.currentTimeMillis() - mStartTime) / 1000.0;
        Log.d(TAG, "##### taskExecute() cost: " + takeTime + " sec #####");
    }

    private void logResult() {
        Log.d(TAG, "#################### Task Result ####################");
        Log.d(TAG, "" + mTaskResult);
    }
}
