/*
 * Orders media descriptors by ascending mDateTaken. Long.compare avoids the overflow that
 * subtracting timestamps could cause.
 */
package com.htc.zero.engine.logic;

import java.util.Comparator;

/**
 * Oldest first, by date taken.
 */
public class DateComparator implements Comparator<MediaDescriptor> {

	@Override
	public int compare(MediaDescriptor lhs, MediaDescriptor rhs) {
		return Long.compare(lhs.mDateTaken, rhs.mDateTaken);
	}
}
