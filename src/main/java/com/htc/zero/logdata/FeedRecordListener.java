package com.htc.zero.logdata;

import com.htc.zero.library.feed.FeedItem;

/**
 * Receives one feed record read by GetFeedRecordTask (null when there is none).
 */
public interface FeedRecordListener {

    void onQueryResult(FeedItem item);
}
