/*
 * Handles the end of a cancel-follow-request task started from
 * ProfileFragment$RequestedOnClickListener. On success it cancels the follow state in the profile
 * fragment and redraws the footer.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.OnFollowTaskCompleteListener;

class ProfileCancelRequestCompleteListener
implements OnFollowTaskCompleteListener {
    final ProfileFragment$RequestedOnClickListener listener;

    ProfileCancelRequestCompleteListener(ProfileFragment$RequestedOnClickListener requestedOnClickListener) {
        this.listener = requestedOnClickListener;
    }

    @Override
    public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult taskResult) {
        // A result that arrives after the fragment has left the resumed state is dropped, so no
        // view is touched.
        if (!this.listener.profileFragment.isResumed()) {
            Log.d(ProfileFragment.TAG, "executeCancelRequestTask onComplete: current fragment is not resumed, return.");
            return;
        }
        // A failed task changes nothing and shows nothing.
        if (taskResult.isSuccess()) {
            this.listener.profileFragment.cancelFollowTargetAccount();
            this.listener.profileFragment.updateFooter();
        }
    }
}
