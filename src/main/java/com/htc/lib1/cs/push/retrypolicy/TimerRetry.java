/*
 * Process-wide retry scheduler that arms one one-shot timer at a time, choosing a delay from how
 * many timer attempts have already run. If the records say the device is registered, it stores the
 * next update time and schedules an update task; otherwise it stores the next registration time
 * and schedules a registration task. Each task clears the scheduled flag and raises the count
 * under this object's lock.
 */
package com.htc.lib1.cs.push.retrypolicy;

import android.content.Context;

import com.htc.lib1.cs.logging.HtcLogger;
import com.htc.lib1.cs.push.PnsRecords;
import com.htc.lib1.cs.push.PushLoggerFactory;

import java.util.Timer;

class TimerRetry {

    private static TimerRetry sInstance;

    HtcLogger mLogger = new PushLoggerFactory(this).create();

    Context mContext;

    /**
     * Number of timer tasks that have fired; raised only by the tasks.
     */
    int mRetryCount;

    /**
     * True from scheduling until the task fires, so at most one timer is pending.
     */
    boolean mScheduled;

    private TimerRetry(Context context) {
        mContext = context;
    }

    public static synchronized TimerRetry get(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        if (sInstance == null)
            sInstance = new TimerRetry(context.getApplicationContext());
        return sInstance;
    }

    public synchronized void scheduleTimerRetry() {
        if (!mScheduled) {
            // The first five delays are one minute each (counts 0 to 4 give delta at most 0).
            // After that the delay grows by five minutes per attempt: count 5 gives 5 min, count 6
            // gives 10 min, and from count 16 (delta 12) onward it stays at the one-hour cap.
            int delta = (mRetryCount - 5 + 1);
            long delayMillis;
            if (delta <= 0)
                delayMillis = 60 * 1000L; // one minute
            else
                delayMillis = Math.min(delta * 5L * 60 * 1000L, 60 * 60 * 1000L); // one hour
            mLogger.info("Schedule timer try in ", delayMillis, " ms.");
            PnsRecords records = PnsRecords.get(mContext);
            if (records.isRegistered()) {
                records.setNextUpdate(System.currentTimeMillis() + delayMillis);
                new Timer().schedule(new TimerRetry$RetryUpdateTask(this), delayMillis);
            } else {
                records.setNextRegistration(System.currentTimeMillis() + delayMillis);
                new Timer().schedule(new TimerRetry$RetryRegistrationTask(this), delayMillis);
            }
            mScheduled = true;
        } else {
            mLogger.warning("A retry timer has been scheduled. Skip this one.");
        }
    }
}
