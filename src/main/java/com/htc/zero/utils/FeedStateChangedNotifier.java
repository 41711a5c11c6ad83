/*
 * Runnable that tells the listener a feed's state changed by calling onFeedStateChanged with the
 * feed id and the new state, then logs both values.
 */
package com.htc.zero.utils;

import android.util.Log;

class FeedStateChangedNotifier implements Runnable
{
    FeedStateChangedNotifier(final FeedManager owner, final int id, final int feedState)
    {
        this.feedManager = owner;
        this.feedId = id;
        this.state = feedState;
    }

    final FeedManager feedManager;

    final int feedId;

    final int state;

    @Override
    public void run()
    {
        feedManager.mListener.onFeedStateChanged(feedId, state);
        Log.d(FeedManager.TAG, "onFeedStateChanged : feedID: " + feedId + " status: " + state);
    }
}
