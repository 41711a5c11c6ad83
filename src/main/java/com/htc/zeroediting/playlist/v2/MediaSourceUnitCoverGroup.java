package com.htc.zeroediting.playlist.v2;

import com.htc.zeroediting.playlist.common.MediaSourceUnit;
import com.htc.zeroediting.playlist.common.MediaSourceUnitGroup;

import java.util.ArrayList;

/**
 * Collects the units chosen as cover (MediaSourceUnit.getCover), into both the working and the
 * original lists.
 */
public class MediaSourceUnitCoverGroup extends MediaSourceUnitGroup {
	private static final String LOGTAG = "MediaSourceUnitCoverGroup";

	public MediaSourceUnitCoverGroup() {
		mTag = MediaSourceUnitCoverGroup.class.getName();
	}

	public void initGroup(ArrayList<MediaSourceUnit> inMSUList) {
		for (int i = 0; i < inMSUList.size(); i++) {
			if (inMSUList.get(i).getCover()) {
				addMediaSourceUnit(inMSUList.get(i));
				addMediaSourceUnitOriginal(inMSUList.get(i));
			}
		}
	}
}
