package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.j;

/**
 * Result of the unfollow task.
 */
class ProfileFragment$FollowingOnClickListener$1
implements j {
    final ProfileFragment$FollowingOnClickListener this$1;

    ProfileFragment$FollowingOnClickListener$1(ProfileFragment$FollowingOnClickListener followingOnClickListener) {
        this.this$1 = followingOnClickListener;
    }

    @Override
    public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult taskResult) {
        // Results that arrive once the fragment is no longer resumed leave the UI untouched.
        if (!this.this$1.this$0.isResumed()) {
            Log.d(ProfileFragment.TAG, "executeUnfollowTask onComplete: current fragment is not resumed, return.");
            return;
        }
        // A failed result keeps the following state unchanged.
        if (taskResult.isSuccess()) {
            this.this$1.this$0.unfollowTargetAccount();
            this.this$1.this$0.updateFooter();
        }
    }
}
