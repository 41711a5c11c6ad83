/*
 * Handles the outcome of a follow request started by ShareViewerUIUpdateHandler. If the fragment
 * is still resumed and the request succeeded, it marks the user as having followed someone and
 * stores the target's new state in the fragment's participant status map. It then rebuilds the
 * participant list and queues one list refresh as message 1.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.OnFollowTaskCompleteListener;

class ParticipantFollowTaskListener implements OnFollowTaskCompleteListener {
    final ShareViewerUIUpdateHandler handler;

    ParticipantFollowTaskListener(ShareViewerUIUpdateHandler handler) {
        this.handler = handler;
    }

    public void onComplete(String requestor, String target, FollowTaskHelper.TaskResult taskResult) {
        if (!this.handler.fragment.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG, "executefollowTask onComplete: current fragment is not resumed, return.");
            return;
        }
        // A failed task or a null status map leaves all state unchanged.
        if (taskResult.isSuccess() && this.handler.fragment.mParticipantFollowingStatusMap != null) {
            CommonUtils.setHasFollowedPeople(this.handler.fragment.mActivity);
            // A status of 1 is recorded as Following; any other successful status is recorded as
            // Requested.
            this.handler.fragment.mParticipantFollowingStatusMap.put(target, taskResult.getStatus() == 1 ? FollowStatus.Following : FollowStatus.Requested);
            this.handler.fragment.prepareParticipantList();
            if (this.handler.fragment.mUIUpdateHandler != null) {
                // Removing a queued message 1 before sending a new one merges repeated refreshes
                // into a single list update.
                if (this.handler.fragment.mUIUpdateHandler.hasMessages(1)) {
                    this.handler.fragment.mUIUpdateHandler.removeMessages(1);
                }
                this.handler.fragment.mUIUpdateHandler.sendEmptyMessage(1);
            }
        }
    }
}
