/*
 * Handles the end of a follow task started from ProfileFragment$FollowOnClickListener. On success
 * it records that the user has followed someone, updates the fragment's follow state and redraws
 * the footer.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.OnFollowTaskCompleteListener;

class ProfileFollowCompleteListener
implements OnFollowTaskCompleteListener {
    final ProfileFragment$FollowOnClickListener listener;

    ProfileFollowCompleteListener(ProfileFragment$FollowOnClickListener followOnClickListener) {
        this.listener = followOnClickListener;
    }

    @Override
    public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult taskResult) {
        // Late results are ignored once the fragment is not resumed.
        if (!this.listener.profileFragment.isResumed()) {
            Log.d(ProfileFragment.TAG, "executeFollowTask onComplete: current fragment is not resumed, return.");
            return;
        }
        if (taskResult.isSuccess()) {
            // The "has followed people" mark is saved before the fragment state changes.
            CommonUtils.setHasFollowedPeople(this.listener.profileFragment.mActivity);
            // The task's status is passed through so the fragment can tell which follow state
            // resulted.
            this.listener.profileFragment.followTargetAccount(taskResult.getStatus());
            this.listener.profileFragment.updateFooter();
        }
    }
}
