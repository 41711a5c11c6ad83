/*
 * Counts the shares in a fetched share list and stores the count as mTotalRemixesCount, pushing it
 * to the adapter and refreshing the list. DeleteShareListener reads this count to choose between
 * returning to a level-one fragment and pressing back. Failures are only logged. Server codes 4, 5
 * and 6 open their matching dialogs.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.gateway.ShareListListener;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.utils.CommonUtils;

import java.util.List;

class TotalRemixesCountListener implements ShareListListener
{
    TotalRemixesCountListener(ShareViewerLayoutFragment shareviewerlayoutfragment)
    {
        super();
        fragment = shareviewerlayoutfragment;
    }

    public void onListReady(List<ShareFeed> list)
    {
        if(!fragment.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG, "[getShares onListReady] fragment is finishing, skip onListReady");
            return;
        }
        // A null or empty list leaves the previous count unchanged, so a count of 0 is never
        // stored here.
        if(list == null || list.size() == 0)
        {
            Log.d(ShareViewerLayoutFragment.TAG, (new StringBuilder("getShares, empty shares: ")).append(list).toString());
        } else
        {
            fragment.mTotalRemixesCount = list.size();
            // Without an adapter the count is still stored, and only the display update is
            // skipped.
            if(fragment.mAdapter != null) {
                fragment.mAdapter.setRemixCount(fragment.mTotalRemixesCount);
                fragment.notifyDataSetChanged();
            }
            Log.d(ShareViewerLayoutFragment.TAG, (new StringBuilder("getShares, onListReady, mTotalRemixesCount: ")).append(fragment.mTotalRemixesCount).toString());
        }
    }

    public void onListFail()
    {
        Log.d(ShareViewerLayoutFragment.TAG, "getShares, onListFail");
    }

    public void onServerMessage(int rc, String msg)
    {
        if(fragment.mActivity != null)
            if(4 == rc)
                CommonUtils.showServerErrorDialog(fragment.mActivity);
            else
            if(5 == rc)
                CommonUtils.showVersionUpgradeDialog(fragment.mActivity);
            else
            if(6 == rc)
                CommonUtils.showAccountBannedDialog(fragment.mActivity);
    }

    final ShareViewerLayoutFragment fragment;
}
