/*
 * Sorts media descriptors by descending mRank by swapping the arguments to Float.compare, which
 * puts NaN first.
 */
package com.htc.zero.engine.logic;

import java.util.Comparator;

/**
 * Highest rank first.
 */
public class RankComparator implements Comparator<MediaDescriptor> {

	@Override
	public int compare(MediaDescriptor lhs, MediaDescriptor rhs) {
		return Float.compare(rhs.mRank, lhs.mRank);
	}
}
