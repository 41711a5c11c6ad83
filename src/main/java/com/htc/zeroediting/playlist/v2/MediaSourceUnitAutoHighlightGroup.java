/*
 * Picks from a unit list the units whose feed item has a positive highlight rank and stores each
 * one in both the working and original lists of the group.
 */
package com.htc.zeroediting.playlist.v2;

import com.htc.assetsloader.LocalImageVideoAssetsLoader;
import com.htc.zeroediting.playlist.common.MediaSourceUnit;
import com.htc.zeroediting.playlist.common.MediaSourceUnitGroup;

import java.util.ArrayList;

public class MediaSourceUnitAutoHighlightGroup extends MediaSourceUnitGroup {
	private static final String LOGTAG = "MediaSourceUnitAutoHighlightGroup";
	
	public MediaSourceUnitAutoHighlightGroup() {
		mTag = MediaSourceUnitAutoHighlightGroup.class.getName();
	}
	
	/**
	 * Keeps the input order and skips null units and units without a feed item. The lists are not
	 * cleared first, so a second call appends the matches again.
	 */
	public void initGroup(ArrayList<MediaSourceUnit> msuList) {
		for(int i=0; i<msuList.size(); i++) {
			MediaSourceUnit msu = msuList.get(i);
			if(msu != null) {
				boolean isAutoHighlight = this.getAutoHighlight(msu);
				
				if(isAutoHighlight) {
					this.addMediaSourceUnit(msu);
					this.addMediaSourceUnitOriginal(msu);
				}
			}
		}
	}
	
	private boolean getAutoHighlight(MediaSourceUnit msu) {
		boolean result = false;

		LocalImageVideoAssetsLoader.FeedItem feedItem = msu.getFeedItem();
		if(feedItem != null) {
			if(feedItem.getHighlightRank() > 0 ) {
				result = true;
			}
		}

		return result;
	}	
}
