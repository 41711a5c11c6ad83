package com.htc.zeroediting.playlist.kuato;

import com.htc.media.aggregator.feed.Item;

import java.util.List;

public interface IPlaylistGenerator {

	/**
	 * PICK_LIMIT caps rank picks, and MAX_RANDOM_PICK sets front picks and rank tiers.
	 */
	public static final int PICK_LIMIT = 16;
	public static final int MAX_RANDOM_PICK = 4;
	
	
	/**
	 * Create a playlist by specific rules, such as ranks, date, random...
	 * @return the generated playlist
	 */
	public List<Item> generate();
}
