/*
 * Records, per share id, whether the account likes that share, writing into the mCommentLikeMap
 * shared with ShareCommentLikeCountListener. It then rebuilds the remix list and requests a UI
 * refresh. Missing entries are created with just the share id and like status, so counts merged
 * later update that same object. An error replaces the map with an empty one and drops any counts
 * already stored. Server codes 4, 5 and 6 open their matching dialogs.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.cls.CountData;
import com.htc.zero.gateway.LikeStatesListener;
import com.htc.zero.utils.CommonUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

class ShareLikeStatesListener implements LikeStatesListener
{
    ShareLikeStatesListener(ShareViewerLayoutFragment shareviewerlayoutfragment)
    {
        super();
        fragment = shareviewerlayoutfragment;
    }

    public void onComplete(HashMap<String, Boolean> map)
    {
        Log.d(ShareViewerLayoutFragment.TAG, String.format("checkAllLikesStatus.onComplete(%s)", new Object[] {
            Integer.valueOf(map != null ? map.size() : 0)
        }));
        // Unlike the count listener, this one logs the result size before checking whether the
        // fragment is resumed.
        if(!fragment.isResumed()) {
            Log.d(ShareViewerLayoutFragment.TAG, "loadRemixCommentLikeList onComplete: current fragment is not resumed, return.");
            return;
        }
        if(fragment.mCommentLikeMap == null)
            fragment.mCommentLikeMap = new ConcurrentHashMap();
        if(map != null)
        {
            for(String shareId : map.keySet())
            {
                Boolean needLike = map.get(shareId);
                if(fragment.mCommentLikeMap.containsKey(shareId))
                {
                    CountData data = fragment.mCommentLikeMap.get(shareId);
                    // Only the like status changes here, and the counts already stored on the
                    // entry are kept.
                    if(data != null)
                        data.setLikeStatus(needLike);
                    fragment.mCommentLikeMap.put(shareId, data);
                } else
                {
                    // Example: a share id first seen here and mapped to true becomes a new entry
                    // holding that id and like status true.
                    CountData data = new CountData();
                    data.setShareId(shareId);
                    data.setLikeStatus(needLike);
                    fragment.mCommentLikeMap.put(shareId, data);
                }
            }
        }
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
        Log.d(ShareViewerLayoutFragment.TAG, String.format("loadRemixCommentLikeList.checkAllLikesStatus.onError(%s)", new Object[] {
            msg
        }));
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
