/*
 * Takes the first items of the list in their given order, up to MAX_RANDOM_PICK, and returns an
 * empty list when no list was set.
 */
package com.htc.zeroediting.playlist;

import com.htc.media.aggregator.feed.Item;

import java.util.ArrayList;
import java.util.List;

public class SelectFrontGenerator extends BasePlaylistGenerator {

    private static final String TAG = SelectFrontGenerator.class.getSimpleName();

    @Override
    protected List<Item> pickItems() {
        List<Item> res = getItemList();
        if (res == null) {
            return new ArrayList<Item>(0);
        }
        // With 10 items this yields the first 4. With 2 items it yields both.
        return new ArrayList<Item>(res.subList(0, Math.min(MAX_RANDOM_PICK, res.size())));
    }
}
