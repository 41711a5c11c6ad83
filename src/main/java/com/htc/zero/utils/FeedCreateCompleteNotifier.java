/*
 * Runnable that passes a feed id and the feed item returned for it to onFeedCreateComplete on
 * FeedManager.mListener, then logs the item.
 */
package com.htc.zero.utils;

import android.util.Log;

import com.htc.zero.library.feed.FeedItem;

class FeedCreateCompleteNotifier implements Runnable
{
    FeedCreateCompleteNotifier(final FeedManager owner, final int id, final FeedItem item)
    {
        this.feedManager = owner;
        this.feedId = id;
        this.serverFeed = item;
    }

    final FeedManager feedManager;

    final int feedId;

    final FeedItem serverFeed;

    @Override
    public void run()
    {
        feedManager.mListener.onFeedCreateComplete(feedId, serverFeed);
        Log.d(FeedManager.TAG, "onFeedCreateComplete : FeedItem: " + serverFeed);
    }
}
