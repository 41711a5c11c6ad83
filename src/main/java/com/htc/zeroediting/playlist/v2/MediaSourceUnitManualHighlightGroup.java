/*
 * Gathers the units whose feed item MediaSourceUtil flags as a manual highlight, keeping each
 * match in both the working and original lists in input order.
 */
package com.htc.zeroediting.playlist.v2;

import com.htc.assetsloader.LocalImageVideoAssetsLoader;
import com.htc.zeroediting.playlist.common.MediaSourceUnit;
import com.htc.zeroediting.playlist.common.MediaSourceUnitGroup;
import com.htc.zeroediting.playlist.common.MediaSourceUtil;

import java.util.ArrayList;

public class MediaSourceUnitManualHighlightGroup extends MediaSourceUnitGroup {
	private static final String LOGTAG = "MediaSourceUnitManualHighlightGroup";

	public MediaSourceUnitManualHighlightGroup() {
		mTag = MediaSourceUnitManualHighlightGroup.class.getName();
	}
	
	public void initGroup(ArrayList<MediaSourceUnit> inMSUList) {
		for(int i = 0; i < inMSUList.size(); i++) {
			// Every input unit must be non-null, since getFeedItem is called on it. A unit without
			// a feed item is skipped.
			LocalImageVideoAssetsLoader.FeedItem feedItem = inMSUList.get(i).getFeedItem();

    		if(feedItem != null && MediaSourceUtil.isManualHightLight(feedItem)) {
    			addMediaSourceUnit(inMSUList.get(i));
    			addMediaSourceUnitOriginal(inMSUList.get(i));
    		}
		}
	}
}
