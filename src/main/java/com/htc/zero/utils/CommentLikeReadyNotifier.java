/*
 * Runnable that wraps a map of comment and like counts with its fromCache flag and, when run,
 * passes both to onCommentLikeReady on FeedManager.mListener.
 */
package com.htc.zero.utils;

import java.util.HashMap;

class CommentLikeReadyNotifier implements Runnable
{
    CommentLikeReadyNotifier(
        final FeedManager owner,
        final HashMap commentLikeMap,
        final boolean fromCache)
    {
        this.feedManager = owner;
        this.map = commentLikeMap;
        this.fromCache = fromCache;
    }

    final FeedManager feedManager;

    final HashMap map;

    final boolean fromCache;

    @Override
    public void run()
    {
        feedManager.mListener.onCommentLikeReady(map, fromCache);
    }
}
