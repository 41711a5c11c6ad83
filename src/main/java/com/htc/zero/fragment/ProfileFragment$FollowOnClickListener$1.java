package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.j;

/**
 * Result of the follow task.
 */
class ProfileFragment$FollowOnClickListener$1
implements j {
    final ProfileFragment$FollowOnClickListener this$1;

    ProfileFragment$FollowOnClickListener$1(ProfileFragment$FollowOnClickListener followOnClickListener) {
        this.this$1 = followOnClickListener;
    }

    @Override
    public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult taskResult) {
        // Results that arrive once the fragment is no longer resumed leave the UI untouched.
        if (!this.this$1.this$0.isResumed()) {
            Log.d(ProfileFragment.TAG, "executeFollowTask onComplete: current fragment is not resumed, return.");
            return;
        }
        if (taskResult.isSuccess()) {
            // The has-followed flag is recorded first, then the status returned by the task is
            // applied locally.
            CommonUtils.setHasFollowedPeople(this.this$1.this$0.mActivity);
            this.this$1.this$0.followTargetAccount(taskResult.getStatus());
            this.this$1.this$0.updateFooter();
        }
    }
}
