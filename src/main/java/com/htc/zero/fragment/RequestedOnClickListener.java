/*
 * Handles a tap on the requested-state control by cancelling the pending request from the
 * fragment's own account to its target account through FollowTaskHelper. A missing activity only
 * logs, and no network logs and shows a disconnected toast. A successful cancel updates the
 * fragment's follow status and then its footer, while a failed one is only logged.
 */
package com.htc.zero.fragment;

import android.util.Log;
import android.view.View;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.utils.OnFollowTaskCompleteListener;

class RequestedOnClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    RequestedOnClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        if (fragment.mActivity == null) {
            Log.w(ProfileFragment.TAG, "RequestedOnClickListener, onClick, mActivity == null");
        } else if (fragment.isNetworkConnected()) {
            FollowTaskHelper.executeCancelRequestTask(fragment.mMyAccountId, fragment.mTargetAccountId, fragment.mActivity, new OnFollowTaskCompleteListener() {
                public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult result) {
                    if (result.isSuccess()) {
                        // Only a successful cancel changes the status. On failure the status stays
                        // unchanged.
                        fragment.cancelFollowTargetAccount();
                        // Refreshed after the status change so the footer reflects the cancelled
                        // request.
                        fragment.updateFooter();
                        return;
                    }
                    Log.w(ProfileFragment.TAG, "[RequestedOnClickListener][onClick] cancel requested result failed!");
                }
            });
        } else {
            Log.w(ProfileFragment.TAG, "RequestedOnClickListener, onClick, current network is not available");
            NetworkTools.showNetworkDisconnectedToast(fragment.mActivity);
        }
    }
}
