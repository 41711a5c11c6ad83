package com.htc.zero.engine.weight;

import com.htc.zero.engine.Settings;

/**
 * Face count: no face scores 0, else RANK_FACE_COUNT_HASFACE plus RANK_FACE_COUNT_PERFACE a face,
 * at most 1.
 */
public class FaceWeight extends AbstractImmutableWeight {

	public FaceWeight(String v, int t, int w, String name) {
		super(v, t, w, name);
	}

	@Override
	public float enable(long mId, UserContext currentMemory) {
		int faces = Integer.parseInt(getValue());
		if (faces <= 0) return 0;
		return Math.min(1, Settings.RANK_FACE_COUNT_HASFACE + faces * Settings.RANK_FACE_COUNT_PERFACE);
	}
}
