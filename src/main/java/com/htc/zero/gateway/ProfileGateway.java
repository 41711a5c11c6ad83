/*
 * Profile and feed lookups keyed by profile code; each method returns nothing and answers through
 * its listener.
 */
package com.htc.zero.gateway;

/**
 * Profiles and their video feeds.
 */
public interface ProfileGateway {

    void getMyProfile(ProfileListener listener);

    void getProfile(String profileCode, ProfileListener listener);

    void getHeadFeeds(String profileCode, FeedListener listener);

    void getNextFeeds(String profileCode, String nextPageCode, FeedListener listener);
}
