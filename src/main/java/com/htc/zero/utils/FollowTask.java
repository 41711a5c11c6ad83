/*
 * Runs a follow request as a background task that blocks its worker thread on the result object
 * until it is signalled or FollowTaskHelper.TIMEOUT_MS runs out. onPostExecute then dismisses the
 * spinner and passes the result to the caller's listener.
 */
package com.htc.zero.utils;

import android.content.Context;

import com.htc.zero.gateway.FollowGatewayImpl;

/**
 * Follows followeeId as followerId: sends the request and waits for the server's answer, which
 * ToFollowListener writes into the result.
 */
class FollowTask extends FollowTaskHelper.BaseAsyncTask {

    FollowTask(String followerId, String followeeId, Context context, OnFollowTaskCompleteListener listener) {
        super(followerId, followeeId, context, listener);
    }

    @Override
    protected FollowTaskHelper.TaskResult doInBackground(Void... params) {
        FollowTaskHelper.TaskResult result = new FollowTaskHelper.TaskResult();
        // Holding the lock before posting means a listener that synchronizes on result cannot
        // signal it before wait() starts.
        synchronized (result) {
            FollowGatewayImpl.getInstance(mContext).postFollowRequest(new ToFollowListener(this, result), mFollowerId,
                    mFolloweeId);
            try {
                // On timeout the result is returned as the listener left it.
                result.wait(FollowTaskHelper.TIMEOUT_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the unfinished result is still returned.
                Thread.currentThread().interrupt();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(FollowTaskHelper.TaskResult result) {
        dismissSpinner();
        notifyListener(result);
    }
}
