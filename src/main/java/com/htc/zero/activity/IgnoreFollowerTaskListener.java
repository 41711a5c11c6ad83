/*
 * Receives the end of an ignore task started by a cancel button; only on success does it record
 * the ignore in the activity result and remove the row, so a failed task leaves the request in the
 * list.
 */
package com.htc.zero.activity;

import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.OnFollowTaskCompleteListener;

class IgnoreFollowerTaskListener implements OnFollowTaskCompleteListener
{
    final FollowerRequestsViewerActivity$FollowerAdapter$OnCancelButtonClickListener listener;

    IgnoreFollowerTaskListener(FollowerRequestsViewerActivity$FollowerAdapter$OnCancelButtonClickListener listener)
    {
        this.listener = listener;
    }

    @Override
	public void onComplete(String followerId, String myAccountId, FollowTaskHelper.TaskResult result)
	{
        if(result.isSuccess())
        {
            listener.adapter.activity.ignoreFollower(followerId);
            listener.adapter.removeFollower(followerId);
        }
	}
}
