package com.htc.zero.engine.weight;

/**
 * A weight type the ranking does not score: kept, never enabled.
 */
public class GenericWeight extends AbstractImmutableWeight {

	public GenericWeight(String v, int t, int w) {
		super(v, t, w, "generic " + t);
	}

	@Override
	public float enable(long mId, UserContext currentMemory) {
		return -1;
	}
}
