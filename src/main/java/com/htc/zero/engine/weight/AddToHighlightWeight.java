package com.htc.zero.engine.weight;

/**
 * Media added to a highlight video: scores 1 once added, else it is not counted.
 */
public class AddToHighlightWeight extends IntAddableWeight {

	private final String mName;

	public AddToHighlightWeight(String v, int t, int w, String name) {
		super(v, t, w);
		mName = name;
	}

	@Override
	public float enable(long mId, UserContext currentMemory) {
		return Integer.parseInt(getValue()) > 0 ? 1 : -1;
	}

	@Override
	public String getTypeName() {
		return mName;
	}
}
