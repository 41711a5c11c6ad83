/*
 * Static helpers that read a feed item: one builds a display name, and the others test flags by
 * masking the item's priority type.
 */
package com.htc.zeroediting.playlist.common;

import android.util.Log;

import com.htc.assetsloader.LocalImageVideoAssetsLoader;

public class MediaSourceUtil {
	private static final String LOGTAG = "MediaSourceUtil";

	/**
	 * Prefers the item's own name; otherwise takes the link text after the last '/', e.g.
	 * "dir/clip.mp4" gives "clip.mp4", and a link with no '/' gives the whole link because
	 * lastIndexOf returns -1 and -1 + 1 is 0. Any exception raised while doing this falls back to
	 * the raw link.
	 */
	public static String getName(LocalImageVideoAssetsLoader.FeedItem feedItem) {
		String name = null;
		try {
			if(feedItem.getName() != null) {
				name = feedItem.getName();
			} else {
				name = feedItem.getLink().substring(feedItem.getLink().lastIndexOf("/") + 1, feedItem.getLink().length());
			}
		} catch(Exception ex) {
			Log.d(LOGTAG, "getName Exception !!");
			name = feedItem.getLink();
		}

		return name;
	}

	public static boolean isZoeCoverImage(LocalImageVideoAssetsLoader.FeedItem feedItem) {
		boolean result = false;
		if(feedItem != null) {
			if((feedItem.getPriorityType() & 0x80) == 0x80) { 
				result = true;
			}
		}
		
		return result;
	}

	public static boolean isManualHightLight(LocalImageVideoAssetsLoader.FeedItem feedItem) {
		boolean result = false;
		if(feedItem != null) {
			if((feedItem.getPriorityType() & 0x1000) == 0x1000) { 
				result = true;
			}
		}
		
		return result;
	}	

	public static boolean isZoeMedia(LocalImageVideoAssetsLoader.FeedItem feedItem) {
		boolean result = false;
		if(feedItem != null) {
			if((feedItem.getPriorityType() & 0x10) == 0x10) { 
				result = true;
			}
		}
		
		return result;
	}	

	/**
	 * Unlike the single-bit checks above, this needs all three bits of 0x51 (0x40, 0x10 and 0x01)
	 * to be set, so a true result here implies isZoeMedia is also true; a null item gives false.
	 */
	public static boolean isNewZoeVideo(LocalImageVideoAssetsLoader.FeedItem feedItem) {
		boolean result = false;
		if(feedItem != null) {
			if((feedItem.getPriorityType() & 0x51) == 0x51) { 
				result = true;
			}
		}

		return result;
	}
}
