/*
 * Click handler that ignores a pending follow request from the viewed account. It checks for an
 * activity and a network connection, then starts the ignore task. The result goes to
 * ProfileIgnoreRequestCompleteListener.
 */
package com.htc.zero.fragment;

import android.util.Log;
import android.view.View;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.NetworkTools;

class ProfileFragment$IgnoreOnClickListener
implements View.OnClickListener {
    final ProfileFragment profileFragment;

    ProfileFragment$IgnoreOnClickListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public void onClick(View view) {
        // Without an activity nothing can run.
        if (this.profileFragment.mActivity == null) {
            Log.w(ProfileFragment.TAG, "IgnoreOnClickListener, onClick, mActivity == null");
            return;
        }
        // An offline tap shows the disconnected toast only.
        if (!this.profileFragment.isNetworkConnected()) {
            Log.w(ProfileFragment.TAG, "IgnoreOnClickListener, onClick, current network is not available");
            NetworkTools.showNetworkDisconnectedToast(this.profileFragment.mActivity);
            return;
        }
        // As with approve, the target account id comes before the user's own id.
        FollowTaskHelper.executeIgnoreRequestTask(this.profileFragment.mTargetAccountId, this.profileFragment.mMyAccountId, this.profileFragment.mActivity, new ProfileIgnoreRequestCompleteListener(this));
    }
}
