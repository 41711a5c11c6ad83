/*
 * Holds constants for event search: backward and forward duration expansion ratios, a location
 * search range, and a three-day expansion of 259,200 seconds.
 */
package com.htc.media.aggregator.service;

import java.util.concurrent.TimeUnit;

public class EventSearchConfig {
	
	public final static double DURATION_BACKWARD_EXPAND_RATIO = 0.25;	
	public final static double DURATION_FORWARD_EXPAND_RATIO = 0.75;
	public final static double LOCATION_SEARCH_RANGE = 1;
	public final static long DURATION_EXPAND_SECONDS = TimeUnit.DAYS.toSeconds(3);
		
}
