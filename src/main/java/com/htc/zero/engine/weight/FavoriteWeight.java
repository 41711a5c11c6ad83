package com.htc.zero.engine.weight;

import com.htc.zero.engine.Settings;

/**
 * Favorite flag (type 8): "1" scores 1, anything else is not counted.
 */
public class FavoriteWeight extends AbstractImmutableWeight {

	public FavoriteWeight(String v) {
		super(v, 8, Settings.RANK_FAVORITE_W, "Favorite");
	}

	@Override
	public float enable(long mId, UserContext currentMemory) {
		return "1".equals(getValue()) ? 1 : -1;
	}
}
