package com.htc.zero.gateway;

import com.htc.zero.library.feed.FeedItem;

import java.util.List;

/**
 * Answer to the suggested-people request: one video feed for each suggested account.
 */
public interface SuggestFolloweesListener {

    void onComplete(List<FeedItem> feedItems);

    void onError(String errorMessage);

    void onServerMessage(int serverCode, String serverMessage);
}
