/*
 * Takes the first MAX_RANDOM_PICK (4) items in their given order: a list of 2 yields both, and no
 * list yields an empty list.
 */
package com.htc.zeroediting.playlist.kuato;

import com.htc.media.aggregator.feed.Item;

import java.util.ArrayList;
import java.util.List;

public class SelectFrontGenerator extends BasePlaylistGenerator {

	private static final String TAG = SelectFrontGenerator.class.getSimpleName();

	@Override
	protected List<Item> pickItems() {
		List<Item> list = getItemList();
		return list==null?new ArrayList<Item>(0):
			new ArrayList<Item>(list.subList(0, Math.min(MAX_RANDOM_PICK, list.size())));
	}

	
}
