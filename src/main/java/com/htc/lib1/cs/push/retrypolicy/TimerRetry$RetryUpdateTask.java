/*
 * Timer callback that records one more update attempt on the shared retry object and then starts
 * the update-registration service.
 */
package com.htc.lib1.cs.push.retrypolicy;

import com.htc.lib1.cs.push.service.UpdateRegistrationService;

import java.util.TimerTask;

class TimerRetry$RetryUpdateTask extends TimerTask
{
    final TimerRetry retry;

    TimerRetry$RetryUpdateTask(TimerRetry retry)
    {
        this.retry = retry;
    }

    @Override
    public void run()
    {
        // The lock matches the synchronized schedule method, so a schedule call cannot read the
        // flag halfway through; once cleared, the next call may arm a new timer.
        synchronized (this.retry)
        {
            this.retry.mScheduled = false;
            this.retry.mRetryCount++;
            this.retry.mLogger.info("Try update on timer ticks.");
            UpdateRegistrationService.startService(this.retry.mContext, getClass().getSimpleName());
            return;
        }
    }
}
