package com.htc.zero.engine.weight;

/**
 * Media removed from a highlight video: scores 0 once removed, else it is not counted.
 */
public class RemoveFromHighlightWeight extends IntAddableWeight {

	private final String mName;

	public RemoveFromHighlightWeight(String v, int t, int w, String name) {
		super(v, t, w);
		mName = name;
	}

	@Override
	public float enable(long mId, UserContext currentMemory) {
		return Integer.parseInt(getValue()) > 0 ? 0 : -1;
	}

	@Override
	public String getTypeName() {
		return mName;
	}
}
