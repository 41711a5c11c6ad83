/*
 * Collects comment lists that arrive one share id at a time into FeedManager's shared
 * commentListMap and nextCommentKeyMap, counting each arrival in currentFetchCommentListCount.
 * Success and error both go through checkAndUpdateCommentListMap, so each answered id adds one
 * either way. When the count equals totalFetchCommentListCount, the full maps are sent with
 * fromCache false. The total has to be set, with the current count below it, before results
 * arrive, or the maps are never reported.
 */
package com.htc.zero.utils;

import android.util.Log;

import com.htc.zero.cls.CommentItem;

import java.util.HashMap;
import java.util.List;

class CommentsCallback implements com.htc.zero.gateway.CommentsListener
{
    CommentsCallback(final FeedManager owner)
    {
        this.feedManager = owner;
    }

    final FeedManager feedManager;

    @Override
    public void onError(final String shareId, final String errMsg)
    {
        Log.d(FeedManager.TAG, String.format("Comments.onError(%s)", errMsg));
        checkAndUpdateCommentListMap(shareId, null, null);
    }

    @Override
    public void onComplete(
        final String shareId,
        final List<CommentItem> commentItemList,
        final String nextKey)
    {
        Log.d(
            FeedManager.TAG,
            String.format(
                "Comments.onComplete(%s, %s)",
                shareId,
                commentItemList != null ? commentItemList.size() : "null"));
        checkAndUpdateCommentListMap(shareId, commentItemList, nextKey);
    }

    @Override
    public void onServerMessage(final int statusCode, final String message)
    {
        feedManager.callbackonServerMessage(statusCode, message);
    }

    @SuppressWarnings("unchecked")
    private void checkAndUpdateCommentListMap(
        final String shareId,
        final List<CommentItem> commentList,
        final String nextKey)
    {
        // The maps are created on the first result if absent; entries already present are kept,
        // and a repeated share id overwrites its own entry.
        if (feedManager.commentListMap == null)
        {
            feedManager.commentListMap = new HashMap<String, List<CommentItem>>();
        }
        if (feedManager.nextCommentKeyMap == null)
        {
            feedManager.nextCommentKeyMap = new HashMap<String, String>();
        }
        // Record the result even when the list is null so the fetch count still completes.
        feedManager.commentListMap.put(shareId, commentList);
        feedManager.nextCommentKeyMap.put(shareId, nextKey);
        feedManager.currentFetchCommentListCount++;
        Log.d(
            FeedManager.TAG,
            String.format(
                "checkAndUpdateCommentListMap(): %s/%s finished",
                feedManager.currentFetchCommentListCount,
                feedManager.totalFetchCommentListCount));
        // Example: with a total of 3, the third result, success or error, raises current to 3 and
        // fires the callback once; a later fourth arrival raises it to 4 and fires nothing.
        if (feedManager.totalFetchCommentListCount == feedManager.currentFetchCommentListCount)
        {
            feedManager.callbackCommentListMapReady(
                feedManager.commentListMap,
                feedManager.nextCommentKeyMap,
                false);
        }

    }
}
