/*
 * Collects, in input order, the units whose feed item MediaSourceUtil reports as Zoe media, adding
 * each one to both the active and the original lists.
 */
package com.htc.zeroediting.playlist.v2;

import com.htc.assetsloader.LocalImageVideoAssetsLoader;
import com.htc.zeroediting.playlist.common.MediaSourceUnit;
import com.htc.zeroediting.playlist.common.MediaSourceUnitGroup;
import com.htc.zeroediting.playlist.common.MediaSourceUtil;

import java.util.ArrayList;

public class MediaSourceUnitZoeGroup extends MediaSourceUnitGroup {
	
	private final static String LOGTAG = "MediaSourceUnitZoeGroup";

	public MediaSourceUnitZoeGroup () {	
		mTag = MediaSourceUnitZoeGroup.class.getName();
	}
	
	public void initGroup(ArrayList<MediaSourceUnit> msuList) {
		for (int i = 0; i < msuList.size(); i++) {
			
			LocalImageVideoAssetsLoader.FeedItem feedItem = msuList.get(i).getFeedItem();
			// Units without a feed item are skipped rather than passed to the Zoe check.
			if (feedItem != null) {
				if (MediaSourceUtil.isZoeMedia(feedItem)) {  // check Zoe item
					this.addMediaSourceUnit(msuList.get(i));
					this.addMediaSourceUnitOriginal(msuList.get(i));
				}
			}
		}
	}
}
