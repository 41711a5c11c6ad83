/*
 * Callback surface through which a feed loader reports feed pages, comment, count and like results
 * for several feeds at once, per-feed state changes, creations, deletions, errors and server
 * messages. The map-based methods each carry an isDone flag alongside their data.
 */
package com.htc.zero.utils;

import com.htc.zero.cls.CommentItem;
import com.htc.zero.cls.CountData;
import com.htc.zero.library.feed.FeedItem;

import java.util.HashMap;
import java.util.List;

/**
 * Receives what a FeedManager loads, always on the main thread.
 */
public interface FeedManagerListener {

    void onFeedListReady(List<FeedItem> feedList, boolean hasNextFeedKey, boolean isCache);

    void onFeedListError(String message);

    void onCommentLikeReady(HashMap<String, CountData> countMap, boolean isDone);

    void onCommentListMapReady(HashMap<String, List<CommentItem>> commentMap, HashMap<String, String> nextKeyMap,
            boolean isDone);

    void onAllLikeStateReady(HashMap<String, Boolean> likeMap, boolean isDone);

    /**
     * Feeds are addressed by an int feedID here, while onFeedDeleteAction also receives a string
     * shareID for the same feed.
     */
    void onFeedStateChanged(int feedID, int state);

    void onNewFeedCreate(FeedItem item);

    void onFeedCreateComplete(int feedID, FeedItem item);

    void onFeedError(int feedID, int state, int errorTitle, int errorMessage);

    void onFeedDeleteAction(String shareID, int feedID, FeedItem item);

    void onServerMessage(int code, String message);
}
