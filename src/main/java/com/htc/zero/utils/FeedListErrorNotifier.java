/*
 * Runnable that passes a feed-list error message to onFeedListError on FeedManager.mListener when
 * it runs.
 */
package com.htc.zero.utils;

class FeedListErrorNotifier implements Runnable
{
    FeedListErrorNotifier(final FeedManager owner, final String msg)
    {
        this.feedManager = owner;
        this.errorMsg = msg;
    }

    final FeedManager feedManager;

    final String errorMsg;

    @Override
    public void run()
    {
        feedManager.mListener.onFeedListError(errorMsg);
    }

}
