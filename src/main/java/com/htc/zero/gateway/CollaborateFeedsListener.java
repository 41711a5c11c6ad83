package com.htc.zero.gateway;

/**
 * Result of a collaboration feed page (getHeadFeeds/getNextFeeds); null data on failure.
 */
public interface CollaborateFeedsListener {

    void onDataReady(CollaborateGateway.FeedData data);

    void onServerMessage(int serverCode, String serverMessage);
}
