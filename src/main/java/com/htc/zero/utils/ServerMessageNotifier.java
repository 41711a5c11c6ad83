/*
 * Runnable that passes a server status code and its message text to onServerMessage on
 * FeedManager.mListener.
 */
package com.htc.zero.utils;

class ServerMessageNotifier implements Runnable
{
    ServerMessageNotifier(final FeedManager owner, final int error, final String text)
    {
        this.feedManager = owner;
        this.errorCode = error;
        this.response = text;
    }

    final FeedManager feedManager;

    final int errorCode;

    final String response;

    @Override
    public void run()
    {
        feedManager.mListener.onServerMessage(errorCode, response);
    }
}
