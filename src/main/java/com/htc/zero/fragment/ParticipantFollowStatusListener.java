/*
 * Turns the account's followee list into the fragment's participant following-status map, then
 * rebuilds the participant list and asks the UI handler to refresh. Errors skip the rebuild but
 * still request a refresh. Server codes 4, 5 and 6 open their matching dialogs.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.cls.FollowItem;
import com.htc.zero.gateway.FollowListListener;
import com.htc.zero.utils.CommonUtils;

import java.util.List;

class ParticipantFollowStatusListener implements FollowListListener
{
    ParticipantFollowStatusListener(ShareViewerLayoutFragment shareviewerlayoutfragment)
    {
        super();
        fragment = shareviewerlayoutfragment;
    }

    public void onComplete(List<FollowItem> infos, boolean hasMore, String nextPageKey)
    {
        Log.d(ShareViewerLayoutFragment.TAG, String.format("getFollowees.onComplete(%s)", new Object[] {
            Integer.valueOf(infos != null ? infos.size() : 0)
        }));
        if(!fragment.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG, "getFollowees onComplete: current fragment is not resumed, return.");
            return;
        }
        // The map is replaced, not merged, so statuses from an earlier call are dropped; a null
        // infos list is passed on as is.
        fragment.mParticipantFollowingStatusMap = fragment.makeParticipantFollowingStatusMap(infos);
        fragment.prepareParticipantList();
        if(fragment.mUIUpdateHandler != null)
        {
            // Removing a pending message 1 before sending it again collapses repeated refresh
            // requests into one queued message.
            if(fragment.mUIUpdateHandler.hasMessages(1))
                fragment.mUIUpdateHandler.removeMessages(1);
            fragment.mUIUpdateHandler.sendEmptyMessage(1);
        }
    }

    public void onError(String msg)
    {
        // Unlike onComplete, this path does not check isResumed, and it leaves the status map
        // untouched before requesting the refresh.
        Log.d(ShareViewerLayoutFragment.TAG, String.format("getFollowees.onError(%s)", new Object[] {
            msg
        }));
        if(fragment.mUIUpdateHandler != null)
        {
            if(fragment.mUIUpdateHandler.hasMessages(1))
                fragment.mUIUpdateHandler.removeMessages(1);
            fragment.mUIUpdateHandler.sendEmptyMessage(1);
        }
    }

    public void onServerMessage(int rc, String msg)
    {
        Log.d(ShareViewerLayoutFragment.TAG, String.format("getFollowees.onServerMessage(%s, %s)", new Object[] {
            Integer.valueOf(rc), msg
        }));
        if(fragment.mActivity != null)
            if(4 == rc)
                CommonUtils.showServerErrorDialog(fragment.mActivity);
            else
            if(5 == rc)
                CommonUtils.showVersionUpgradeDialog(fragment.mActivity);
            else
                if (6 == rc)
                    CommonUtils.showAccountBannedDialog(fragment.mActivity);
    }

    final ShareViewerLayoutFragment fragment;
}
