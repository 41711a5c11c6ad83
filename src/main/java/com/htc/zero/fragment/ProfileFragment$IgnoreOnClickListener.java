package com.htc.zero.fragment;

import android.util.Log;
import android.view.View;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.NetworkTools;

/**
 * Ignores the follow request that the target account sent to my account.
 */
class ProfileFragment$IgnoreOnClickListener
implements View.OnClickListener {
    final ProfileFragment this$0;

    ProfileFragment$IgnoreOnClickListener(ProfileFragment profileFragment) {
        this.this$0 = profileFragment;
    }

    @Override
    public void onClick(View view) {
        // The activity is needed for the toast and the task; without it the click does nothing.
        if (this.this$0.mActivity == null) {
            Log.w(ProfileFragment.TAG, "IgnoreOnClickListener, onClick, mActivity == null");
            return;
        }
        // While offline the click only shows a toast and nothing is queued.
        if (!this.this$0.isNetworkConnected()) {
            Log.w(ProfileFragment.TAG, "IgnoreOnClickListener, onClick, current network is not available");
            NetworkTools.showNetworkDisconnectedToast(this.this$0.mActivity);
            return;
        }
        // The target id goes first and my id second, as for approving.
        FollowTaskHelper.executeIgnoreRequestTask(this.this$0.mTargetAccountId, this.this$0.mMyAccountId, this.this$0.mActivity, new ProfileFragment$IgnoreOnClickListener$1(this));
    }
}
