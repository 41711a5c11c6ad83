/*
 * Sorts the copied items by rank and then recency, and returns the leading slice, whose size
 * getLimit derives from the list length.
 */
package com.htc.zeroediting.playlist.kuato;

import com.htc.media.aggregator.feed.Item;

import java.util.Collections;
import java.util.List;

/**
 * <p> Item list may be empty.
 * <p>
 * Picks the highest ranked items (shoebox rank) for KuatoGenerator
 * 
 */
public class ShoeboxRankGenerator extends BasePlaylistGenerator {

	private static final String TAG = ShoeboxRankGenerator.class.getSimpleName();

	@Override
	public List<Item> pickItems() {

		List<Item> list = getItemList();

		Collections.sort(list, new ShoeboxRankComparator());

		List<Item> pickList = list.subList(0,
				Math.min(list.size(), getLimit(list.size())));

		return pickList;

	}

	/**
	 * The limit grows with the list size: up to 32 items gives 4, up to 64 gives 8, and more gives
	 * 16; for example, 40 items yields 8.
	 */
	private static int getLimit(final int size) {
		if (size <= 0) {
			return 0;
		} else if (size <= MAX_RANDOM_PICK * 8) {
			return MAX_RANDOM_PICK;
		} else if (size <= MAX_RANDOM_PICK * 16) {
			return MAX_RANDOM_PICK * 2;
		}

		return PICK_LIMIT;
	}
}
