/*
 * Runnable that hands a newly created feed item to onNewFeedCreate on FeedManager.mListener, then
 * logs the item.
 */
package com.htc.zero.utils;

import android.util.Log;

import com.htc.zero.library.feed.FeedItem;

class NewFeedCreateNotifier implements Runnable
{
    NewFeedCreateNotifier(final FeedManager owner, final FeedItem item)
    {
        this.feedManager = owner;
        this.feed = item;
    }

    final FeedManager feedManager;

    final FeedItem feed;

    @Override
    public void run()
    {
        feedManager.mListener.onNewFeedCreate(feed);
        Log.d(FeedManager.TAG, "onNewFeedCreate : FeedItem: " + feed);
    }
}
