/*
 * Accumulates durations under one audit timer name; avg divides the total by count, or returns 0
 * when empty.
 */
package com.htc.zero.engine;

class Timer {
	final Auditoria owner;
	int count = 0;
	private long sum = 0;

	Timer(final Auditoria num) {
		this.owner = num;
	}

	public void add(long time) {
		sum += time;
		count++;
	}

	public float avg() {
		if (count > 0)
			return sum / (float) count;
		return 0;
	}
}
