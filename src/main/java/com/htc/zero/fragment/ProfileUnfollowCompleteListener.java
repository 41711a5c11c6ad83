/*
 * Handles the end of the unfollow task started by ProfileFragment$FollowingOnClickListener. On
 * success it clears the follow state and redraws the footer.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.OnFollowTaskCompleteListener;

class ProfileUnfollowCompleteListener
implements OnFollowTaskCompleteListener {
    final ProfileFragment$FollowingOnClickListener listener;

    ProfileUnfollowCompleteListener(ProfileFragment$FollowingOnClickListener followingOnClickListener) {
        this.listener = followingOnClickListener;
    }

    @Override
    public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult taskResult) {
        // Results that arrive after the fragment left the resumed state are ignored.
        if (!this.listener.profileFragment.isResumed()) {
            Log.d(ProfileFragment.TAG, "executeUnfollowTask onComplete: current fragment is not resumed, return.");
            return;
        }
        // On failure the button and the footer stay as they were.
        if (taskResult.isSuccess()) {
            this.listener.profileFragment.unfollowTargetAccount();
            this.listener.profileFragment.updateFooter();
        }
    }
}
