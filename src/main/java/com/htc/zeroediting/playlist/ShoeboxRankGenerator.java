/*
 * Sorts a copy of the list by rank and date, then keeps a top slice whose size grows with the size
 * of the list.
 */
package com.htc.zeroediting.playlist;

import com.htc.media.aggregator.feed.Item;

import java.util.Collections;
import java.util.List;

public class ShoeboxRankGenerator extends BasePlaylistGenerator {

    private static final String TAG = ShoeboxRankGenerator.class.getSimpleName();

    @Override
    public List<Item> pickItems() {
        List<Item> list = getItemList();
        Collections.sort(list, new ShoeboxRankComparator());
        int limit = getLimit(list.size());
        // The min guards lists shorter than the limit; for example, 3 items with a limit of 4
        // returns all 3.
        return list.subList(0, Math.min(list.size(), limit));
    }

    private static int getLimit(int size) {
        // Up to 32 items keep 4, up to 64 keep 8, and larger lists keep PICK_LIMIT (16). For
        // example, 50 items yield 8.
        return (size <= 0) ? 0
                : (size <= 32) ? 4
                        : (size <= 64) ? 8 : PICK_LIMIT;
    }
}
