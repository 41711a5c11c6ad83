/*
 * Keeps the items whose rank is above zero, in their given order, and stops once PICK_LIMIT (16)
 * items are collected.
 */
package com.htc.zeroediting.playlist.kuato;

import com.htc.media.aggregator.feed.Item;

import java.util.ArrayList;
import java.util.List;

public class HavingShoeboxRankGenerator extends BasePlaylistGenerator {

	private static final String TAG = HavingShoeboxRankGenerator.class.getSimpleName();

	@Override
	protected List<Item> pickItems() {
		List<Item> list = getItemList();
		// Requires an item list to have been set, since getItemList returns null otherwise.
		List<Item> pickList = new ArrayList<Item>(list.size());
		
		for(Item item:list){
			if(item.getRank()>0)
				pickList.add(item);
			
			if(pickList.size()>=PICK_LIMIT)
				break;
		}
				
		return pickList;
	}

	
}
