package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.j;

/**
 * Result of the task that cancels my pending follow request.
 */
class ProfileFragment$RequestedOnClickListener$1
implements j {
    final ProfileFragment$RequestedOnClickListener this$1;

    ProfileFragment$RequestedOnClickListener$1(ProfileFragment$RequestedOnClickListener requestedOnClickListener) {
        this.this$1 = requestedOnClickListener;
    }

    @Override
    public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult taskResult) {
        // Results that arrive once the fragment is no longer resumed leave the UI untouched.
        if (!this.this$1.this$0.isResumed()) {
            Log.d(ProfileFragment.TAG, "executeCancelRequestTask onComplete: current fragment is not resumed, return.");
            return;
        }
        // A failed result keeps the request shown as pending.
        if (taskResult.isSuccess()) {
            this.this$1.this$0.cancelFollowTargetAccount();
            this.this$1.this$0.updateFooter();
        }
    }
}
