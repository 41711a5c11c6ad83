/*
 * Requests the next page of feeds in the background for one of three feed types, choosing the
 * gateway by type, and sends the answer to feedManager.onFeedDataReadyListener. Type 1 asks the
 * collaborate gateway for next feeds, type 2 asks the profile gateway for the next feeds of
 * mAccountId, and type 3 asks for trending feeds; any other type only logs an error. If the
 * gateway comes back null, no request is made and no callback follows.
 */
package com.htc.zero.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.htc.zero.gateway.CollaborateGateway;
import com.htc.zero.gateway.CollaborateGatewayImpl;

class NextFeedsFetchTask extends AsyncTask<Void, Void, Void>
{
    NextFeedsFetchTask(final FeedManager owner, final String key, final int type)
    {
        this.feedManager = owner;
        this.nextFeedKey = key;
        this.feedType = type;
    }

    final int feedType;

    final FeedManager feedManager;

    /**
     * Key of the page to fetch, passed unchanged to the gateway.
     */
    final String nextFeedKey;

    @Override
    protected Void doInBackground(final Void... params)
    {
        Log.d(FeedManager.TAG, String.format("next feed key = [%s].", nextFeedKey));
        switch (feedType)
        {
            case 1:
                CollaborateGateway gw =
                    com.htc.zero.gateway.Gateways.getCollaborateGateway(FeedManager.mContext);
                if (gw != null)
                {
                    gw.getNextFeeds(nextFeedKey, feedManager.onFeedDataReadyListener);
                }
                break;

            case 2:
                com.htc.zero.gateway.ProfileGateway gwAcct =
                    com.htc.zero.gateway.Gateways.getProfileGateway(FeedManager.mContext);
                if (gwAcct != null)
                {
                    // Any exception from the profile request is caught and only logged, so neither
                    // a page nor an error reaches the listener for that request.
                    try
                    {
                        gwAcct.getNextFeeds(
                            feedManager.mAccountId, nextFeedKey, feedManager.onFeedDataReadyListener);
                    }
                    catch (final Exception e)
                    {
                        Log.e(FeedManager.TAG, "no activity exist!");
                    }
                }
                break;

            case 3:
                com.htc.zero.gateway.TrendingGateway gwFp =
                    com.htc.zero.gateway.Gateways.getTrendingGateway(FeedManager.mContext);
                if (gwFp != null)
                {
                    gwFp.getTrendingFeeds(
                        2,
                        CollaborateGatewayImpl.DEFAULT_FEEDS_PER_PAGE,
                        nextFeedKey,
                        feedManager.onFeedDataReadyListener);
                }
                break;
            default:
                Log.e(FeedManager.TAG, String.format("Undefined case %s!", feedType));
        }
        return null;
    }
}
