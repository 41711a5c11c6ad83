package com.htc.zero.engine.logic;

import java.util.Comparator;

/**
 * By similarity id, so equal ids are adjacent.
 */
public class SimIdComparator implements Comparator<MediaDescriptor> {

	@Override
	public int compare(MediaDescriptor lhs, MediaDescriptor rhs) {
		return Long.compare(lhs.simid, rhs.simid);
	}
}
