/*
 * Click handler that follows the viewed account. It needs a live activity and a network connection
 * before it starts the follow task. The result is handled by ProfileFollowCompleteListener.
 */
package com.htc.zero.fragment;

import android.util.Log;
import android.view.View;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.NetworkTools;

class ProfileFragment$FollowOnClickListener
implements View.OnClickListener {
    final ProfileFragment profileFragment;

    ProfileFragment$FollowOnClickListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public void onClick(View view) {
        // No activity means no context for the task or the toast, so the click is ignored.
        if (this.profileFragment.mActivity == null) {
            Log.w(ProfileFragment.TAG, "FollowOnClickListener, onClick, mActivity == null");
            return;
        }
        // Offline, the user gets a toast and no task runs.
        if (!this.profileFragment.isNetworkConnected()) {
            Log.w(ProfileFragment.TAG, "FollowOnClickListener, onClick, current network is not available");
            NetworkTools.showNetworkDisconnectedToast(this.profileFragment.mActivity);
            return;
        }
        // Own account id first, then the target account.
        FollowTaskHelper.executeFollowTask(this.profileFragment.mMyAccountId, this.profileFragment.mTargetAccountId, this.profileFragment.mActivity, new ProfileFollowCompleteListener(this));
    }
}
