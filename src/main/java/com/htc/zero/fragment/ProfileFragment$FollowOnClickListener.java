package com.htc.zero.fragment;

import android.util.Log;
import android.view.View;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.NetworkTools;

/**
 * Follows the target account from my account.
 */
class ProfileFragment$FollowOnClickListener
implements View.OnClickListener {
    final ProfileFragment this$0;

    ProfileFragment$FollowOnClickListener(ProfileFragment profileFragment) {
        this.this$0 = profileFragment;
    }

    @Override
    public void onClick(View view) {
        // The activity is needed for the toast and the task; without it the click does nothing.
        if (this.this$0.mActivity == null) {
            Log.w(ProfileFragment.TAG, "FollowOnClickListener, onClick, mActivity == null");
            return;
        }
        // While offline the click only shows a toast and nothing is queued.
        if (!this.this$0.isNetworkConnected()) {
            Log.w(ProfileFragment.TAG, "FollowOnClickListener, onClick, current network is not available");
            NetworkTools.showNetworkDisconnectedToast(this.this$0.mActivity);
            return;
        }
        // My id goes first as follower, the target id second.
        FollowTaskHelper.executeFollowTask(this.this$0.mMyAccountId, this.this$0.mTargetAccountId, this.this$0.mActivity, new ProfileFragment$FollowOnClickListener$1(this));
    }
}
