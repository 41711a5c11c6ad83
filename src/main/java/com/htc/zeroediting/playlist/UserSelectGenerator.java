/*
 * Passes the whole item list through, so only the sort type changes the result.
 */
package com.htc.zeroediting.playlist;

import com.htc.media.aggregator.feed.Item;

import java.util.List;

public class UserSelectGenerator extends BasePlaylistGenerator {

    public UserSelectGenerator() {
    }

    @Override
    protected List<Item> pickItems() {
        return getItemList();
    }
}
