/*
 * Maps the integer media-type code in the value to its rank score from Settings. Unlisted codes
 * return -1, which rank skips.
 */
package com.htc.zero.engine.weight;

import com.htc.zero.engine.Settings;

/**
 * Media type from MediaTypeExtract: 0 picture, 1 video, 2 burst, 3 zoe, 6 gif; others not counted.
 */
public class MediaTypeWeight extends AbstractImmutableWeight {

	public MediaTypeWeight(String v, int t, int w, String name) {
		super(v, t, w, name);
	}

	@Override
	public float enable(long mId, UserContext currentMemory) {
		// A non-numeric value, null included, makes parseInt throw NumberFormatException.
		switch (Integer.parseInt(getValue())) {
		case 0: return Settings.RANK_MEDIA_TYPE_PICTURE;
		case 1: return Settings.RANK_MEDIA_TYPE_VIDEO;
		case 2: return Settings.RANK_MEDIA_TYPE_BURST;
		case 3: return Settings.RANK_MEDIA_TYPE_ZOE;
		case 6: return Settings.RANK_MEDIA_TYPE_GIF;
		default: return -1;
		}
	}
}
