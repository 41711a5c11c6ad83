/*
 * Runnable holding the per-share comment lists, the per-share next-page keys and a fromCache flag;
 * running it hands all three to onCommentListMapReady on the owner's listener.
 */
package com.htc.zero.utils;

import java.util.HashMap;

class CommentListMapReadyNotifier implements Runnable
{
    CommentListMapReadyNotifier(
        final FeedManager owner,
        final HashMap commentListMap,
        final HashMap nextKeyMap,
        final boolean fromCache)
    {
        this.feedManager = owner;
        this.map = commentListMap;
        this.keyMap = nextKeyMap;
        this.fromCache = fromCache;
    }

    final FeedManager feedManager;

    final HashMap map;

    final HashMap keyMap;

    final boolean fromCache;

    @Override
    public void run()
    {
        feedManager.mListener.onCommentListMapReady(
            map, keyMap, fromCache);
    }
}
