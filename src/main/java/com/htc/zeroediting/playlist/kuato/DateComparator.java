/*
 * Orders items by publication date, ascending, so earlier items come first.
 */
package com.htc.zeroediting.playlist.kuato;

import com.htc.media.aggregator.feed.Item;

import java.util.Comparator;

public class DateComparator implements Comparator<Item> {

	@Override
	public int compare(Item lhs, Item rhs) {
		return lhs.getPubdate().compareTo(rhs.getPubdate());
	}

}
