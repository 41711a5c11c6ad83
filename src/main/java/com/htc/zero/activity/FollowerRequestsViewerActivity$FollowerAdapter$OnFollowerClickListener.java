/*
 * Opens the profile page of the follower bound to a row when the row itself is tapped, passing
 * page 0 and the follower's id and name as extras.
 */
package com.htc.zero.activity;

import android.content.Intent;
import android.view.View;

import com.htc.zero.fragment.ProfileFollowersFragment;

class FollowerRequestsViewerActivity$FollowerAdapter$OnFollowerClickListener
        implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(adapter.activity, ProfileActivity.class);
        intent.putExtra("page", 0);
        intent.putExtra("targetAccountId", mFollower.getId());
        intent.putExtra("targetAccountName", mFollower.getName());
        // Request code 101 is the one the activity's onActivityResult checks before it grants or
        // ignores the follower from that page's result.
        adapter.activity.startActivityForResult(intent, 101);
    }

    private final ProfileFollowersFragment.Follower mFollower;
    final FollowerRequestsViewerActivity$FollowerAdapter adapter;

    public FollowerRequestsViewerActivity$FollowerAdapter$OnFollowerClickListener(FollowerRequestsViewerActivity$FollowerAdapter adapter,
            ProfileFollowersFragment.Follower follower)
    {
        this.adapter = adapter;
        mFollower = follower;
    }
}
