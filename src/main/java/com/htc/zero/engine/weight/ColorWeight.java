package com.htc.zero.engine.weight;

import com.htc.zero.engine.Settings;

/**
 * Colour analysis: "1" has colour (RANK_COLOR_HASCOLOR), else bad light (RANK_COLOR_BADLIGHT).
 */
public class ColorWeight extends AbstractImmutableWeight {

	public ColorWeight(String v, int t, int w, String name) {
		super(v, t, w, name);
	}

	@Override
	public float enable(long mId, UserContext currentMemory) {
		return "1".equals(getValue()) ? Settings.RANK_COLOR_HASCOLOR : Settings.RANK_COLOR_BADLIGHT;
	}
}
