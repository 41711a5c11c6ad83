package com.htc.zero.engine.weight;

import com.htc.zero.engine.Settings;

/**
 * Corner (detail) count, as a share of FAST_MAX_CORNER_COUNT scaled by RANK_CORNER_RATIO, at most 1.
 */
public class CornerWeight extends AbstractImmutableWeight {

	public CornerWeight(String v, int t, int w, String name) {
		super(v, t, w, name);
	}

	@Override
	public float enable(long mId, UserContext currentMemory) {
		int corners = Integer.parseInt(getValue());
		return Math.min(1, corners * Settings.RANK_CORNER_RATIO / Math.max(1, Settings.FAST_MAX_CORNER_COUNT));
	}
}
