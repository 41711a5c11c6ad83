/*
 * Runnable that reports a per-feed error to the listener's onFeedError with the feed id, the error
 * code, and the title and message values the caller passed.
 */
package com.htc.zero.utils;

import android.util.Log;

class FeedErrorNotifier implements Runnable
{
    FeedErrorNotifier(final FeedManager owner, final int id, final int error, final int title, final int msg)
    {
        this.feedManager = owner;
        this.feedId = id;
        this.errorCode = error;
        this.errorTitle = title;
        this.errorMsg = msg;
    }

    final FeedManager feedManager;

    final int feedId;

    final int errorCode;

    final int errorTitle;

    final int errorMsg;

    @Override
    public void run()
    {
        feedManager.mListener.onFeedError(feedId, errorCode, errorTitle, errorMsg);
        // The log looks the title and message up again from the error code in ERROR_TITLE_RES and
        // ERROR_MSG_RES instead of printing the stored fields.
        Log.d(
            FeedManager.TAG,
            "onFeedError : feedID: " + feedId + " errorCode: " + errorCode + " errrorTitle: "
                + FeedManager.ERROR_TITLE_RES.get(errorCode, errorCode) + " errorMsg: "
                + FeedManager.ERROR_MSG_RES.get(errorCode, errorCode));
    }
}
