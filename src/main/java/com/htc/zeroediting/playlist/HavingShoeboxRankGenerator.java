/*
 * Keeps, in list order, only the items whose rank is above zero, and stops once PICK_LIMIT items
 * have been collected.
 */
package com.htc.zeroediting.playlist;

import com.htc.media.aggregator.feed.Item;

import java.util.ArrayList;
import java.util.List;

public class HavingShoeboxRankGenerator extends BasePlaylistGenerator {

    private static final String TAG = HavingShoeboxRankGenerator.class.getSimpleName();

    @Override
    protected List<Item> pickItems() {
        List<Item> list = getItemList();
        List<Item> res = new ArrayList<Item>(list.size());
        for (Item item : list) {
            if (item.getRank() > 0) {
                res.add(item);
            }
            // Checked after each add, so at most 16 items are kept even when later items also
            // qualify.
            if (res.size() >= PICK_LIMIT) {
                break;
            }
        }
        return res;
    }
}
