package com.htc.zero.gateway;

/**
 * Pages of the trending (discover) feed.
 */
public interface TrendingGateway {

    void getTrendingFeeds(int rt, int itemsPerPage, String nextPageCode, FeedListener listener);
}
