/*
 * Hands a fetched profile to FeedManager.initProfile and relays server messages to
 * callbackonServerMessage.
 */
package com.htc.zero.utils;

import com.htc.zero.cls.ProfileItem;

class SecondProfileCallback implements com.htc.zero.gateway.ProfileListener
{
    SecondProfileCallback(final FeedManager owner)
    {
        this.feedManager = owner;
    }

    final FeedManager feedManager;

    @Override
    public void onComplete(final ProfileItem profile)
    {
        feedManager.initProfile(profile);
    }

    /**
     * Errors are ignored, so no profile is set and the listener hears nothing of the failure.
     */
    @Override
    public void onError(final int errorCode, final String error)
    {
    }

    @Override
    public void onServerMessage(final int errorCode, final String error)
    {
        feedManager.callbackonServerMessage(errorCode, error);
    }
}
