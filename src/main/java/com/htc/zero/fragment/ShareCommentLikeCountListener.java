/*
 * Merges fetched comment and like counts per share id into the fragment's mCommentLikeMap, which
 * ShareLikeStatesListener also fills with like states. It then rebuilds the remix list and
 * requests a UI refresh. Whichever of the two listeners completes first creates the map. An error
 * replaces the map with an empty one and still requests the refresh. Server codes 4, 5 and 6 open
 * their matching dialogs.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.cls.CountData;
import com.htc.zero.gateway.ShareCountsListener;
import com.htc.zero.utils.CommonUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

class ShareCommentLikeCountListener implements ShareCountsListener
{
    ShareCommentLikeCountListener(ShareViewerLayoutFragment shareviewerlayoutfragment)
    {
        super();
        fragment = shareviewerlayoutfragment;
    }

    public void onComplete(HashMap<String, CountData> map)
    {
        // The paused check comes before logging, so late results are dropped without the size log.
        if(!fragment.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG, "loadRemixCommentLikeList onComplete: current fragment is not resumed, return.");
            return;
        }
        Log.d(ShareViewerLayoutFragment.TAG, String.format("getCommentLikeCount.onComplete(%s)", new Object[] {
            Integer.valueOf(map != null ? map.size() : 0)
        }));
        if(fragment.mCommentLikeMap == null)
            fragment.mCommentLikeMap = new ConcurrentHashMap();
        if(map != null)
        {
            for(String shareId : map.keySet())
            {
                CountData newData = map.get(shareId);
                // An existing entry is updated in place so fields set by the like-state listener
                // survive. For example, an entry already marked liked keeps that status while its
                // counts become the new ones.
                if(fragment.mCommentLikeMap.containsKey(shareId))
                {
                    CountData existedData = fragment.mCommentLikeMap.get(shareId);
                    // If either the new or the stored entry is null, the stored entry is kept
                    // unchanged.
                    if(newData != null && existedData != null)
                    {
                        existedData.setCommentCount(newData.getCommentCount());
                        existedData.setLikeCount(newData.getLikeCount());
                    }
                    fragment.mCommentLikeMap.put(shareId, existedData);
                } else
                {
                    fragment.mCommentLikeMap.put(shareId, newData);
                }
            }
        }
        // The remix list is rebuilt and the refresh requested even when map is null.
        fragment.prepareRemixList();
        if(fragment.mUIUpdateHandler != null)
        {
            if(fragment.mUIUpdateHandler.hasMessages(1))
                fragment.mUIUpdateHandler.removeMessages(1);
            fragment.mUIUpdateHandler.sendEmptyMessage(1);
        }
    }

    public void onError(String msg)
    {
        Log.d(ShareViewerLayoutFragment.TAG, String.format("loadRemixCommentLikeList.getCommentLikeCount.onError(%s)", new Object[] {
            msg
        }));
        // This discards every entry, including like states stored by ShareLikeStatesListener.
        fragment.mCommentLikeMap = new ConcurrentHashMap();
        if(fragment.mUIUpdateHandler != null)
        {
            if(fragment.mUIUpdateHandler.hasMessages(1))
                fragment.mUIUpdateHandler.removeMessages(1);
            fragment.mUIUpdateHandler.sendEmptyMessage(1);
        }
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
