/*
 * Orders items by publication date, earliest first, using the natural ordering of the date values.
 */
package com.htc.zeroediting.playlist;

import com.htc.media.aggregator.feed.Item;

import java.util.Comparator;

public class DateComparator implements Comparator<Item> {

    @Override
    public int compare(Item lhs, Item rhs) {
        return lhs.getPubdate().compareTo(rhs.getPubdate());
    }
}
