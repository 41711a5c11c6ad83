/*
 * Click handler for the following button. It unfollows the viewed account once an activity and a
 * network connection are present. The result goes to ProfileUnfollowCompleteListener.
 */
package com.htc.zero.fragment;

import android.util.Log;
import android.view.View;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.NetworkTools;

class ProfileFragment$FollowingOnClickListener
implements View.OnClickListener {
    final ProfileFragment profileFragment;

    ProfileFragment$FollowingOnClickListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public void onClick(View view) {
        // The click is dropped while the fragment has no activity.
        if (this.profileFragment.mActivity == null) {
            Log.w(ProfileFragment.TAG, "FollowingOnClickListener, onClick, mActivity == null");
            return;
        }
        // When disconnected, a toast is shown and no request is sent.
        if (!this.profileFragment.isNetworkConnected()) {
            Log.w(ProfileFragment.TAG, "FollowingOnClickListener, onClick, current network is not available");
            NetworkTools.showNetworkDisconnectedToast(this.profileFragment.mActivity);
            return;
        }
        // The arguments follow the same order as the follow task: own account, then target.
        FollowTaskHelper.executeUnfollowTask(this.profileFragment.mMyAccountId, this.profileFragment.mTargetAccountId, this.profileFragment.mActivity, new ProfileUnfollowCompleteListener(this));
    }
}
