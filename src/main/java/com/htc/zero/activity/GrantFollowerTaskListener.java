/*
 * Receives the end of a grant task started by a done button; only on success does it record the
 * grant in the activity result and remove the row, so a failed task leaves the request in the
 * list.
 */
package com.htc.zero.activity;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.OnFollowTaskCompleteListener;

class GrantFollowerTaskListener implements OnFollowTaskCompleteListener
{
    final FollowerRequestsViewerActivity$FollowerAdapter$OnDoneButtonClickListener listener;

    GrantFollowerTaskListener(FollowerRequestsViewerActivity$FollowerAdapter$OnDoneButtonClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onComplete(String followerId, String myAccountId, FollowTaskHelper.TaskResult result)
    {
        if(result.isSuccess())
        {
            listener.adapter.activity.grantFollower(followerId);
            listener.adapter.removeFollower(followerId);
        }
    }
}
