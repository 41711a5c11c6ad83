/*
 * Timer callback that records one more registration attempt on the shared retry object and then
 * starts the registration service.
 */
package com.htc.lib1.cs.push.retrypolicy;

import com.htc.lib1.cs.push.service.RegistrationService;

import java.util.TimerTask;

class TimerRetry$RetryRegistrationTask extends TimerTask
{
    final TimerRetry retry;

    TimerRetry$RetryRegistrationTask(TimerRetry retry)
    {
        this.retry = retry;
    }

    @Override
    public void run()
    {
        // Taking the retry object's lock, which its synchronized schedule method also holds,
        // changes the flag and count together; clearing the flag lets the next schedule call arm a
        // new timer.
        synchronized (this.retry)
        {
            this.retry.mScheduled = false;
            this.retry.mRetryCount++;
            this.retry.mLogger.info("Try register on timer ticks.");
            RegistrationService.startService(this.retry.mContext, getClass().getSimpleName());
            return;
        }
    }
}
