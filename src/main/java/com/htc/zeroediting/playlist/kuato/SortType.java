package com.htc.zeroediting.playlist.kuato;

/**
 * NONE is the generator default, and SHUFFLE gives a new order on each call.
 */
public enum SortType {
	CHRONOLOGICAL, //dated
	NONE, // do not sort
	SHUFFLE; //random
}
