/*
 * Handles the end of the grant task started by ProfileFragment$ApproveOnClickListener. On success
 * it marks the request granted and redraws the footer.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.OnFollowTaskCompleteListener;

class ProfileGrantRequestCompleteListener
implements OnFollowTaskCompleteListener {
    final ProfileFragment$ApproveOnClickListener listener;

    ProfileGrantRequestCompleteListener(ProfileFragment$ApproveOnClickListener approveOnClickListener) {
        this.listener = approveOnClickListener;
    }

    @Override
    public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult taskResult) {
        // Results for a fragment that is no longer resumed are dropped.
        if (!this.listener.profileFragment.isResumed()) {
            Log.d(ProfileFragment.TAG, "executeGrantRequestTask onComplete: current fragment is not resumed, return.");
            return;
        }
        // Failure leaves the request state and the footer untouched.
        if (taskResult.isSuccess()) {
            this.listener.profileFragment.grantTargetAccountRequest();
            this.listener.profileFragment.updateFooter();
        }
    }
}
