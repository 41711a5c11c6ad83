/*
 * Runs the unfollow request in the background and blocks until the gateway's listener fills the
 * result or the shared timeout passes, then dismisses the spinner and notifies.
 */
package com.htc.zero.utils;

import android.content.Context;

import com.htc.zero.gateway.FollowGatewayImpl;

import java.util.Collections;

/**
 * Unfollows followeeId as followerId: sends the request and waits for the server's answer, which
 * ToUnfollowListener writes into the result.
 */
class UnfollowTask extends FollowTaskHelper.BaseAsyncTask {

    UnfollowTask(String followerId, String followeeId, Context context, OnFollowTaskCompleteListener listener) {
        super(followerId, followeeId, context, listener);
    }

    @Override
    protected FollowTaskHelper.TaskResult doInBackground(Void... params) {
        FollowTaskHelper.TaskResult result = new FollowTaskHelper.TaskResult();
        // Holding result's lock while posting means an answer delivered under that lock cannot
        // slip in before wait starts.
        synchronized (result) {
            FollowGatewayImpl.getInstance(mContext).postUnFollow(new ToUnfollowListener(this, result), mFollowerId,
                    Collections.singletonList(mFolloweeId));
            try {
                result.wait(FollowTaskHelper.TIMEOUT_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the result is returned as it stands.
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
