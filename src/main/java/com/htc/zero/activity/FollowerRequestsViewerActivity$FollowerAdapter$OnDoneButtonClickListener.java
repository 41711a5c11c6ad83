/*
 * Handles a tap on a request row's done button: it starts the grant-request task for the bound
 * follower with the activity's account id and the adapter's context, and passes a
 * GrantFollowerTaskListener that, on success, records the grant and drops the row.
 */
package com.htc.zero.activity;

import android.view.View;

import com.htc.zero.fragment.ProfileFollowersFragment;
import com.htc.zero.utils.FollowTaskHelper;

class FollowerRequestsViewerActivity$FollowerAdapter$OnDoneButtonClickListener implements View.OnClickListener
        {
            final FollowerRequestsViewerActivity$FollowerAdapter adapter;
            private final ProfileFollowersFragment.Follower mFollower;

            @Override
            public void onClick(View view)
            {
                // Passing this lets the completion callback reach the adapter, and through it the
                // activity.
                FollowTaskHelper.executeGrantRequestTask(mFollower.getId(), adapter.activity.mMyAccountId, adapter.mContext,
                        new GrantFollowerTaskListener(this));
            }

            public FollowerRequestsViewerActivity$FollowerAdapter$OnDoneButtonClickListener(FollowerRequestsViewerActivity$FollowerAdapter adapter,
                    ProfileFollowersFragment.Follower follower)
            {
                this.adapter = adapter;
                mFollower = follower;
            }
        }
