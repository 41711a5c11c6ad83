/*
 * Handles the result of an unfollow request, mirroring the follow listener. On success while the
 * fragment is resumed, it sets the target's entry in the participant status map to Unfollowing,
 * rebuilds the participant list and replaces any queued message 1 with a fresh one.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.OnFollowTaskCompleteListener;

class ParticipantUnfollowTaskListener implements OnFollowTaskCompleteListener {
    final ShareViewerUIUpdateHandler handler;

    ParticipantUnfollowTaskListener(ShareViewerUIUpdateHandler handler) {
        this.handler = handler;
    }

    public void onComplete(String requestor, String target, FollowTaskHelper.TaskResult taskResult) {
        // A result that arrives after the fragment has left the resumed state is only logged and
        // is not recorded in the map.
        if (!this.handler.fragment.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG, "executeUnfollowTask onComplete: current fragment is not resumed, return.");
        } else if (taskResult.isSuccess() && this.handler.fragment.mParticipantFollowingStatusMap != null) {
            this.handler.fragment.mParticipantFollowingStatusMap.put(target, FollowStatus.Unfollowing);
            this.handler.fragment.prepareParticipantList();
            if (this.handler.fragment.mUIUpdateHandler != null) {
                if (this.handler.fragment.mUIUpdateHandler.hasMessages(1)) {
                    this.handler.fragment.mUIUpdateHandler.removeMessages(1);
                }
                this.handler.fragment.mUIUpdateHandler.sendEmptyMessage(1);
            }
        }
    }
}
