/*
 * Collects dual-lens units from an input list into both the working and original lists. It also
 * carries a selection flag that only callers set and read.
 */
package com.htc.zeroediting.playlist.v2;

import com.htc.zeroediting.playlist.common.MediaSourceUnit;
import com.htc.zeroediting.playlist.common.MediaSourceUnitGroup;

import java.util.ArrayList;

public class MediaSourceUnitDualLensGroup extends MediaSourceUnitGroup {
	private static final String LOGTAG = "MediaSourceUnitDualLensGroup";
	private boolean bSelected = false;

	public MediaSourceUnitDualLensGroup() {
		mTag = MediaSourceUnitDualLensGroup.class.getName();
	}
	
	public void initGroup(ArrayList<MediaSourceUnit> inMSUList) {
		for(int i = 0; i < inMSUList.size(); i++) {
			MediaSourceUnit msu = inMSUList.get(i);

			if(msu != null && getDualLens(msu)) {
				addMediaSourceUnit(msu);
				addMediaSourceUnitOriginal(msu);
			}
		}
	}
	
	// Landscape unit with a duo effect or a depth map
	private boolean getDualLens(MediaSourceUnit msu) {
		// A unit qualifies only with a feed item, orientation value 40000, and either a positive
		// duo effect type or a depth-map value of 1. initGroup skips null units before this check.
		return (msu.getFeedItem() != null) &&
			(msu.getDuoEffectType() > 0
			|| msu.getDualLensDepthMap() == 1) &&
			(msu.getOrientation() == 40000);
	}
	
	public boolean getSelected() {
		return bSelected;
	}
	
	public void setSelected(boolean bInSelected) {
		bSelected = bInSelected;
	}
}
