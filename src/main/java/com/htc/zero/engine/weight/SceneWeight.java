package com.htc.zero.engine.weight;

import com.htc.zero.engine.Settings;

/**
 * Scene type: scenery, macro, night, text or backlight, each with its score; others not counted.
 */
public class SceneWeight extends AbstractImmutableWeight {

	public SceneWeight(String v, int t, int w, String name) {
		super(v, t, w, name);
	}

	@Override
	public float enable(long mId, UserContext currentMemory) {
		String scene = getValue();
		if ("scenery".equals(scene)) return Settings.RANK_SCENE_TYPE_SCENERY;
		if ("macro".equals(scene)) return Settings.RANK_SCENE_TYPE_MACRO;
		if ("night".equals(scene)) return Settings.RANK_SCENE_TYPE_NIGHT;
		if ("text".equals(scene)) return Settings.RANK_SCENE_TYPE_TEXT;
		if ("backlight".equals(scene)) return Settings.RANK_SCENE_TYPE_BACKLIGHT;
		return -1;
	}
}
