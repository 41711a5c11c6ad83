/*
 * Receives comment and like counts for a list of share ids and passes them to
 * FeedManager.callbackCommentLikeReady. A successful server map is passed with fromCache false. On
 * error, the counts for the same ids are read through feedManager.mCLHelper and passed with
 * fromCache true; if that helper is null, only a log line is written and no callback follows.
 */
package com.htc.zero.utils;

import android.util.Log;

import com.htc.zero.cls.CountData;

import java.util.HashMap;
import java.util.List;

class CommentLikeCountCallback implements com.htc.zero.gateway.ShareCountsListener
{
    CommentLikeCountCallback(final FeedManager owner, final List ids)
    {
        this.feedManager = owner;
        this.shareIdList = ids;
    }

    final FeedManager feedManager;

    /**
     * Ids of the request, reused by onError for the local lookup.
     */
    final List shareIdList;

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(final HashMap<String, CountData> map)
    {
        Log.d(
            FeedManager.TAG,
            String.format("getCommentLikeCount.onComplete(%s)", map != null ? map.size() : 0));
        feedManager.callbackCommentLikeReady(map, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onError(final String errMsg)
    {
        Log.d(FeedManager.TAG, String.format("getCommentLikeCount.onError(%s)", errMsg));
        if (feedManager.mCLHelper != null)
        {
            HashMap<String, CountData> map
                = feedManager.mCLHelper.getCommentLikeCountByShareId(shareIdList);
            feedManager.callbackCommentLikeReady(map, true);
        }
        else
        {
            Log.d(FeedManager.TAG, "mCLHelper is null!");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onServerMessage(final int errCode, final String errMsg)
    {
        feedManager.callbackonServerMessage(errCode, errMsg);
    }
}
