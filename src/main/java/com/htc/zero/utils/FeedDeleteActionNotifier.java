/*
 * Runnable that delivers a delete action for a collaborate id, with a status code and the matching
 * feed item, to onFeedDeleteAction on FeedManager.mListener, then logs all three values.
 */
package com.htc.zero.utils;

import android.util.Log;

import com.htc.zero.library.feed.FeedItem;

class FeedDeleteActionNotifier implements Runnable
{
    FeedDeleteActionNotifier(final FeedManager owner, final String id, final int st, final FeedItem item)
    {
        this.feedManager = owner;
        this.cid = id;
        this.status = st;
        this.serverFeed = item;
    }

    final FeedManager feedManager;

    final int status;

    final String cid;

    final FeedItem serverFeed;

    @Override
    public void run()
    {
        feedManager.mListener.onFeedDeleteAction(cid, status, serverFeed);
        Log.d(FeedManager.TAG, "onFeedDeleteAction : cid: " + cid + " status: " + status
            + " serverFeed: " + serverFeed);
    }
}
