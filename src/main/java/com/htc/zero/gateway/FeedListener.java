package com.htc.zero.gateway;

/**
 * Result of a feed page of the profile and trending gateways; null data on failure.
 */
public interface FeedListener {

    void onDataReady(CollaborateGateway.FeedData data);

    void onServerMessage(int serverCode, String serverMessage);
}
