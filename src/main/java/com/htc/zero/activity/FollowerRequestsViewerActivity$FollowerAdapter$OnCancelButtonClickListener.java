/*
 * Handles a tap on a request row's cancel button: it starts the ignore-request task for the bound
 * follower with the activity's account id and the adapter's context, and hands completion to an
 * IgnoreFollowerTaskListener that records the decision and drops the row.
 */
package com.htc.zero.activity;

import android.view.View;

import com.htc.zero.fragment.ProfileFollowersFragment;
import com.htc.zero.utils.FollowTaskHelper;

class FollowerRequestsViewerActivity$FollowerAdapter$OnCancelButtonClickListener implements View.OnClickListener
        {

            @Override
            public void onClick(View view)
            {
                // Passing this lets the completion callback reach the adapter, and through it the
                // activity.
                FollowTaskHelper.executeIgnoreRequestTask(mFollower.getId(), adapter.activity.mMyAccountId, adapter.mContext,
                        new IgnoreFollowerTaskListener(this));
            }

            private final ProfileFollowersFragment.Follower mFollower;

            final FollowerRequestsViewerActivity$FollowerAdapter adapter;

            public FollowerRequestsViewerActivity$FollowerAdapter$OnCancelButtonClickListener(FollowerRequestsViewerActivity$FollowerAdapter adapter,
                    ProfileFollowersFragment.Follower follower)
            {
                this.adapter = adapter;
                mFollower = follower;
            }
        }
