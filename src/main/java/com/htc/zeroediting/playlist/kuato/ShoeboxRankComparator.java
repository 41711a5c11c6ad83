/*
 * Orders items by rank, highest first, and equal ranks by publication date, newest first; for
 * ranks 5 and 3 it returns -1, so the rank 5 item goes ahead.
 */
package com.htc.zeroediting.playlist.kuato;

import com.htc.media.aggregator.feed.Item;

import java.util.Comparator;

public class ShoeboxRankComparator implements Comparator<Item> {

	private final Comparator<Item> reverseDateComp = new Comparator<Item>() {

		private final DateComparator dateComp = new DateComparator();

		@Override
		public int compare(Item lhs, Item rhs) {
			return this.dateComp.compare(rhs, lhs);
		}

	};

	@Override
	public int compare(Item lhs, Item rhs) {
		return lhs.getRank()==rhs.getRank() ? this.reverseDateComp.compare(lhs,
				rhs) : lhs.getRank()<rhs.getRank() ? 1 : -1;

	}

}
