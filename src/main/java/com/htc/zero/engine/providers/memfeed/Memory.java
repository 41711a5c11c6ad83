/*
 * Holds one grouped memory: its time span, size, average, highlight count, location, cover and
 * member ids, identified by its group type and id joined into a text key.
 */
package com.htc.zero.engine.providers.memfeed;

import android.location.Location;

import java.util.ArrayList;

public class Memory {
	public long group_type = -1;
	public long group_id = -1;
	public long start;
	public long end;
	public boolean prismEligible = true;
	public boolean locationMatch = false;
	
	public int highlight = 0;
	public long prismLastRecall = 0;
	public int prismRecallCount = 0;
	public Location location			;
	public Float lat = null;
	public Float lng = null;
	
	public long getDuration() {
		return end	- start;
	}

	public int size = 0;
	public float avg = 0.5f; 

	public long coverId;
	public String coverPath;
	public int recall_type = 0;
	public ArrayList<Long> ids = new ArrayList<Long>();

	// the last two decimal digits of prismLastRecall hold the recall type
	public long prismLastRecallDate() {
		return (prismLastRecall / 100)*100;
	}

	public int prismLastRecallType() {
		return ((int) (prismLastRecall  - prismLastRecallDate()));
	}

	/**
	 * Builds the same "type:id" text MemoryCache uses for lookups, e.g. type 2 and id 15 give
	 * "2:15", and unset fields give "-1:-1".
	 */
	public String getKey() {
		return group_type + ":" + group_id;
	}
	
	public String toString() {
		return getKey();
	};

};
