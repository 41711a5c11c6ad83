package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.j;

/**
 * Result of the ignore task for a follow request.
 */
class ProfileFragment$IgnoreOnClickListener$1
implements j {
    final ProfileFragment$IgnoreOnClickListener this$1;

    ProfileFragment$IgnoreOnClickListener$1(ProfileFragment$IgnoreOnClickListener ignoreOnClickListener) {
        this.this$1 = ignoreOnClickListener;
    }

    @Override
    public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult taskResult) {
        // Results that arrive once the fragment is no longer resumed leave the UI untouched.
        if (!this.this$1.this$0.isResumed()) {
            Log.d(ProfileFragment.TAG, "executeIgnoreRequestTask onComplete: current fragment is not resumed, return.");
            return;
        }
        // A failed result changes nothing locally.
        if (taskResult.isSuccess()) {
            this.this$1.this$0.ignoreTargetAccountRequest();
            this.this$1.this$0.updateFooter();
        }
    }
}
