/*
 * Handles a tap on a row's follow button. It reads the row's ViewData from the button tag and,
 * from its current status, starts an unfollow, follow or cancel-request task for the account in
 * mHtcAccount. Each task's callback sets the same ViewData from the returned status and refreshes
 * the adapter, which redraws the button icon and the follow-all label. The row changes only after
 * a task reports success. A tap while offline shows the disconnected dialog and starts no task.
 */
package com.htc.zero.fragment;

import android.util.Log;
import android.view.View;

import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.utils.OnFollowTaskCompleteListener;

class FindFriendsFragment$FollowButtonOnClickListener implements View.OnClickListener {
    final FindFriendsFragment fragment;
    FindFriendsFragment$FollowButtonOnClickListener(FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while no activity is attached.
        if (fragment.mActivity != null) {
            if (!fragment.isNetworkConnected()) {
                NetworkTools.showNetworkDisconnectedDialog(fragment.mActivity, false);
                return;
            }

            if (view != null) {
                final Object tag = view.getTag();
                // The adapter's getView sets this tag; a view without it does nothing.
                if (tag instanceof FindFriendsFragment$ViewData) {
                    final FindFriendsFragment$ViewData myCurrentViewData = (FindFriendsFragment$ViewData) tag;
                    // Following leads to unfollow, Unfollowing to follow and Requested to
                    // cancelling the pending request; You has no case, and its button is
                    // invisible.
                    switch (myCurrentViewData.followStatus) {
                        case Following:
                            // mHtcAccount is filled by the
                            // FindFriendsFragment$AsyncQueryHtcAccountTask that onCreate starts.
                            FollowTaskHelper.executeUnfollowTask(fragment.mHtcAccount, myCurrentViewData.id, fragment.mActivity,
                                    new OnFollowTaskCompleteListener() {

                                        @Override
                                        public void onComplete(String followerId, String followeeId,
                                                FollowTaskHelper.TaskResult taskResult) {
                                            // Results that arrive while the fragment is paused or
                                            // gone are dropped, so the row keeps its old status on
                                            // screen.
                                            if (!fragment.isResumed()) {
                                                Log.d(FindFriendsFragment.TAG, "executeUnfollowTask onComplete: current fragment is not resumed, return.");
                                                return;
                                            }

                                            if (taskResult == null) {
                                                Log.d(FindFriendsFragment.TAG, "executeUnfollowTask.onComplete: taskResult is null");
                                                return;
                                            }
                                            if (taskResult.isSuccess()) {
                                                // The new status comes from the server result
                                                // through setFollowStatus: 1 gives Following, 0
                                                // Requested, any other value Unfollowing.
                                                myCurrentViewData.setFollowStatus(taskResult.getStatus());
                                                if (fragment.mAdapter != null) {
                                                    fragment.mAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    });
                            break;
                        case Unfollowing:

                            FollowTaskHelper.executeFollowTask(fragment.mHtcAccount, myCurrentViewData.id, fragment.mActivity, new OnFollowTaskCompleteListener() {

                                @Override
                                public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult taskResult) {
                                    if (!fragment.isResumed()) {
                                        Log.d(FindFriendsFragment.TAG, "executeFollowTask onComplete: current fragment is not resumed, return.");
                                        return;
                                    }

                                    if (taskResult == null) {
                                        Log.d(FindFriendsFragment.TAG, "executeFollowTask.onComplete: taskResult is null");
                                        return;
                                    }
                                    if (taskResult.isSuccess()) {
                                        // Only successful follows record that the user has
                                        // followed someone; unfollows and cancels do not.
                                        CommonUtils.setHasFollowedPeople(fragment.mActivity);
                                        myCurrentViewData.setFollowStatus(taskResult.getStatus());
                                        if (fragment.mAdapter != null) {
                                            fragment.mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                            break;
                        case Requested:
                            FollowTaskHelper.executeCancelRequestTask(fragment.mHtcAccount, myCurrentViewData.id, fragment.mActivity,
                                    new OnFollowTaskCompleteListener() {

                                        @Override
                                        public void onComplete(String followerId, String followeeId,
                                                FollowTaskHelper.TaskResult taskResult) {
                                            if (!fragment.isResumed()) {
                                                Log.d(FindFriendsFragment.TAG, "executeCancelRequestTask onComplete: current fragment is not resumed, return.");
                                                return;
                                            }

                                            if (taskResult == null) {
                                                Log.d(FindFriendsFragment.TAG, "executeCancelRequestTask.onComplete: taskResult is null");
                                                return;
                                            }
                                            if (taskResult.isSuccess()) {
                                                // As with the other tasks, the status after
                                                // cancelling comes from the result and not from an
                                                // assumed Unfollowing.
                                                myCurrentViewData.setFollowStatus(taskResult.getStatus());
                                                if (fragment.mAdapter != null) {
                                                    fragment.mAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    });
                            break;
                    }
                }
            }
        }
    }
}
