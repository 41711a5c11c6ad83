package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.j;

class ShareViewerLayoutFragment$13$2 implements j {
    final ShareViewerLayoutFragment$13 this$1;

    ShareViewerLayoutFragment$13$2(ShareViewerLayoutFragment$13 this$1) {
        this.this$1 = this$1;
    }

    /**
     * Unfollow task callback. It uses the same resumed check as the follow callback, and only a
     * successful result changes state.
     */
    public void onComplete(String requestor, String target, FollowTaskHelper.TaskResult taskResult) {
        if (!this.this$1.this$0.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG, "executeUnfollowTask onComplete: current fragment is not resumed, return.");
        } else if (taskResult.isSuccess() && this.this$1.this$0.mParticipantFollowingStatusMap != null) {
            // Unlike follow, every successful result becomes Unfollowing, whatever the task status
            // is.
            this.this$1.this$0.mParticipantFollowingStatusMap.put(target, FollowStatus.Unfollowing);
            this.this$1.this$0.prepareParticipantList();
            if (this.this$1.this$0.mUIUpdateHandler != null) {
                if (this.this$1.this$0.mUIUpdateHandler.hasMessages(1)) {
                    this.this$1.this$0.mUIUpdateHandler.removeMessages(1);
                }
                this.this$1.this$0.mUIUpdateHandler.sendEmptyMessage(1);
            }
        }
    }
}
