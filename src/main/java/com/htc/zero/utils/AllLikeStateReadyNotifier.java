/*
 * Runnable that carries a like-state map and its fromCache flag, and passes both to
 * onAllLikeStateReady on FeedManager.mListener on whichever thread runs it.
 */
package com.htc.zero.utils;

import java.util.HashMap;

class AllLikeStateReadyNotifier implements Runnable
{
    AllLikeStateReadyNotifier(
        final FeedManager owner, final HashMap likeStateMap, final boolean fromCache)
    {
        this.feedManager = owner;
        this.map = likeStateMap;
        this.fromCache = fromCache;
    }

    final FeedManager feedManager;

    final HashMap map;

    final boolean fromCache;

    @Override
    public void run()
    {
        feedManager.mListener.onAllLikeStateReady(map, fromCache);
    }
}
