/*
 * Copies another group's working and original units into itself once. Later calls do nothing while
 * its own working list is non-empty, and a null source is skipped.
 */
package com.htc.zeroediting.playlist.v2;

import com.htc.zeroediting.playlist.common.MediaSourceUnit;
import com.htc.zeroediting.playlist.common.MediaSourceUnitGroup;

import java.util.ArrayList;

public class MediaSourceUnitFreeGroup extends MediaSourceUnitGroup {
	private static final String LOGTAG = "MediaSourceUnitFreeGroup";
	public static final int WIDTH_MAX = 0;
	public static final int HEIGHT_MAX = 0;
	
	public MediaSourceUnitFreeGroup() {
		mTag = MediaSourceUnitFreeGroup.class.getName();
	}

	public void initGroup(ArrayList<MediaSourceUnit> inMSUList, MediaSourceUnitGroup inMSUG) {
		if(inMSUG != null && getMediaSourceUnitList().size() == 0) {
			// A source whose working list is empty is first restored from its originals, so an
			// exhausted source still yields its original units.
			if(inMSUG.getMediaSourceUnitList().size() <= 0)	// Re-filled
				inMSUG.resetMediaSourceUnitToOriginal();
			
			getMediaSourceUnitList().addAll(inMSUG.getMediaSourceUnitList());
			getMediaSourceUnitOriginalList().addAll(inMSUG.getMediaSourceUnitOriginalList());
		}
	}
}
