/*
 * Handles the end of the ignore task started by ProfileFragment$IgnoreOnClickListener. On success
 * it marks the request ignored and redraws the footer.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.OnFollowTaskCompleteListener;

class ProfileIgnoreRequestCompleteListener
implements OnFollowTaskCompleteListener {
    final ProfileFragment$IgnoreOnClickListener listener;

    ProfileIgnoreRequestCompleteListener(ProfileFragment$IgnoreOnClickListener ignoreOnClickListener) {
        this.listener = ignoreOnClickListener;
    }

    @Override
    public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult taskResult) {
        // A result that arrives when the fragment is not resumed is dropped.
        if (!this.listener.profileFragment.isResumed()) {
            Log.d(ProfileFragment.TAG, "executeIgnoreRequestTask onComplete: current fragment is not resumed, return.");
            return;
        }
        // A failed task leaves the UI as it was.
        if (taskResult.isSuccess()) {
            this.listener.profileFragment.ignoreTargetAccountRequest();
            this.listener.profileFragment.updateFooter();
        }
    }
}
