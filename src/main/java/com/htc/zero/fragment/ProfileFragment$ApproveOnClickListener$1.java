package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.j;

/**
 * Result of the grant task for a follow request.
 */
class ProfileFragment$ApproveOnClickListener$1
implements j {
    final ProfileFragment$ApproveOnClickListener this$1;

    ProfileFragment$ApproveOnClickListener$1(ProfileFragment$ApproveOnClickListener approveOnClickListener) {
        this.this$1 = approveOnClickListener;
    }

    @Override
    public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult taskResult) {
        // Results that arrive once the fragment is no longer resumed leave the UI untouched.
        if (!this.this$1.this$0.isResumed()) {
            Log.d(ProfileFragment.TAG, "executeGrantRequestTask onComplete: current fragment is not resumed, return.");
            return;
        }
        // A failed result changes nothing locally.
        if (taskResult.isSuccess()) {
            this.this$1.this$0.grantTargetAccountRequest();
            this.this$1.this$0.updateFooter();
        }
    }
}
