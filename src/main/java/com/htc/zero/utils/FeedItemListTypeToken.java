/*
 * Gson type token for List<FeedItem>, letting JSON be read back as a typed list of feed items.
 */
package com.htc.zero.utils;

import com.google.gson.reflect.TypeToken;
import com.htc.zero.library.feed.FeedItem;

import java.util.List;

class FeedItemListTypeToken extends TypeToken<List<FeedItem>>
{
    FeedItemListTypeToken(final FeedManager owner)
    {
        this.feedManager = owner;
    }

    final FeedManager feedManager;

}
