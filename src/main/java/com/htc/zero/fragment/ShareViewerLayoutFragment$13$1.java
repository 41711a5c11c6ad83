package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.j;

class ShareViewerLayoutFragment$13$1 implements j {
    final ShareViewerLayoutFragment$13 this$1;

    ShareViewerLayoutFragment$13$1(ShareViewerLayoutFragment$13 this$1) {
        this.this$1 = this$1;
    }

    /**
     * Follow task callback. A result that arrives after the fragment has left the resumed state is
     * ignored, and a failed task changes nothing.
     */
    public void onComplete(String requestor, String target, FollowTaskHelper.TaskResult taskResult) {
        if (!this.this$1.this$0.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG, "executefollowTask onComplete: current fragment is not resumed, return.");
            return;
        }
        if (taskResult.isSuccess() && this.this$1.this$0.mParticipantFollowingStatusMap != null) {
            CommonUtils.setHasFollowedPeople(this.this$1.this$0.mActivity);
            // Status 1 is recorded as Following; any other successful status is recorded as
            // Requested.
            this.this$1.this$0.mParticipantFollowingStatusMap.put(target, taskResult.getStatus() == 1 ? FollowStatus.Following : FollowStatus.Requested);
            // The map is updated first so the rebuilt participant list shows the new status.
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
