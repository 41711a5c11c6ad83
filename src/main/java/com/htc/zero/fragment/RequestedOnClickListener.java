package com.htc.zero.fragment;

import android.util.Log;
import android.view.View;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.NetworkTools;

/**
 * Cancels the pending follow request from mMyAccountId to mTargetAccountId.
 */
class RequestedOnClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    RequestedOnClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        if (fragment.mActivity == null) {
            Log.w(ProfileFragment.TAG, "RequestedOnClickListener, onClick, mActivity == null");
        } else if (fragment.isNetworkConnected()) {
            FollowTaskHelper.executeCancelRequestTask(fragment.mMyAccountId, fragment.mTargetAccountId, fragment.mActivity, new ServerRespondListener() {
                public void onData(boolean result) {
                    if (result) {
                        // Only a successful cancel changes the status. The view is refreshed
                        // first, then the cache gets the same value stamped with the current time.
                        // On failure the status stays unchanged.
                        fragment.mFollowStatus = 0;
                        fragment.updateFollowStatus();
                        ProfileCache.updateFollowStatus(fragment.mActivity, fragment.mMyAccountId, fragment.mTargetAccountId, fragment.mFollowStatus, System.currentTimeMillis());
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
