/*
 * Base for playlist generators: generate() asks the subclass's pickItems() for the items, then
 * reorders that list in place according to the sort type. The item list given through the
 * chainable setters is stored read-only. getItemList gives each caller a fresh ArrayList copy, or
 * null if no list was set, so subclasses can sort or trim what they get.
 */
package com.htc.zeroediting.playlist.kuato;

import android.util.Log;

import com.htc.media.aggregator.feed.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BasePlaylistGenerator implements IPlaylistGenerator {

	private final String TAG = getClass().getSimpleName();
	private List<Item> list;
	private SortType mSortType = SortType.NONE;
	
	public List<Item> getItemList(){
		return list!=null?new ArrayList<Item>(list):null;
	}
		
	public BasePlaylistGenerator setItemList(List<Item> list){
		this.list = Collections.unmodifiableList(list);
		return this;
	}

	public SortType getSortType() {
		return mSortType;
	}

	public BasePlaylistGenerator setSortType(SortType sortType) {
		this.mSortType = sortType;
		return this;
	}
	
	@Override
	public List<Item> generate() {
		List<Item> list = pickItems();		
		// Sorting happens in place on the picked list, so pickItems must return a modifiable list;
		// NONE keeps the picked order.
		applySort(list);
		return list;
	}
	
	private void applySort(List<Item> list){
		Log.d(TAG, "SortType: "+getSortType());
		switch (getSortType()) {
		
		case CHRONOLOGICAL: //dated
			Collections.sort(list, new DateComparator());
			break;
			
		case SHUFFLE:
			Collections.shuffle(list);
			break;
			
		}
	}
	
	/**
	 * Picks the items for the playlist
	 * @return List<Item> selected items
	 */
	protected abstract List<Item> pickItems();
	
}
