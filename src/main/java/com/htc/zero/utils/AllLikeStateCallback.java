/*
 * Receives the answer to a like-state lookup for a list of share ids and passes a map of share id
 * to liked flag to FeedManager.callbackAllLikeStateReady. On success the server's map goes through
 * as it is, with fromCache false. On error, when feedManager.mCLHelper is set, the same ids are
 * looked up through it, the like status of each CountData is copied out, and the result is
 * reported with fromCache true.
 */
package com.htc.zero.utils;

import android.util.Log;

import com.htc.zero.cls.CountData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class AllLikeStateCallback implements com.htc.zero.gateway.LikeStatesListener
{
    AllLikeStateCallback(final FeedManager owner, final List ids)
    {
        this.feedManager = owner;
        this.shareIdList = ids;
    }

    final FeedManager feedManager;

    /**
     * Share ids of the original request, kept so the error path can query the same ids locally.
     */
    final List shareIdList;

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(final HashMap<String, Boolean> map)
    {
        Log.d(
            FeedManager.TAG,
            String.format("checkAllLikesStatus.onComplete(%s)", map != null ? map.size() : 0));
        feedManager.callbackAllLikeStateReady(map, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onError(final String errMsg)
    {
        Log.d(FeedManager.TAG, String.format("checkAllLikesStatus.onError(%s)", errMsg));
        if (feedManager.mCLHelper != null)
        {
            HashMap<String, CountData> map
                = feedManager.mCLHelper.getCommentLikeCountByShareId(shareIdList);
            HashMap<String, Boolean> likeStateMap = new HashMap<String, Boolean>();
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext())
            {
                String shareId = it.next();
                // Only the like flag is copied; the other CountData fields are dropped.
                likeStateMap.put(shareId, map.get(shareId).getLikeStatus());
            }
            feedManager.callbackAllLikeStateReady(likeStateMap, true);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onServerMessage(final int errCode, final String errMsg)
    {
        feedManager.callbackonServerMessage(errCode, errMsg);
    }
}
