/*
 * Returns the given items unchanged as the playlist, so only the configured sort alters them.
 */
package com.htc.zeroediting.playlist.kuato;

import com.htc.media.aggregator.feed.Item;

import java.util.List;

public class UserSelectGenerator extends BasePlaylistGenerator {

	@Override
	protected List<Item> pickItems() {
		
		return getItemList();
		
	}

	
}
