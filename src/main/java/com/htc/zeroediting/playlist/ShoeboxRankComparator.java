/*
 * Orders items by rank, highest first, and breaks ties by publication date, newest first.
 */
package com.htc.zeroediting.playlist;

import com.htc.media.aggregator.feed.Item;

import java.util.Comparator;

public class ShoeboxRankComparator implements Comparator<Item> {

    private final Comparator<Item> reverseDateComp = new Comparator<Item>() {
        private final DateComparator dateComp = new DateComparator();

        @Override
        public int compare(Item lhs, Item rhs) {
            // Swapping the arguments reverses DateComparator, which gives newest-first.
            return dateComp.compare(rhs, lhs);
        }
    };

    @Override
    public int compare(Item lhs, Item rhs) {
        if (lhs.getRank() == rhs.getRank()) {
            return reverseDateComp.compare(lhs, rhs);
        } else {
            // Returns 1 when lhs ranks lower, so higher ranks sort earlier; for example, rank 5
            // comes before rank 2.
            return (lhs.getRank() < rhs.getRank()) ? 1 : -1;
        }
    }
}
