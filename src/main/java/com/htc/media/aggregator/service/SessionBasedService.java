package com.htc.media.aggregator.service;

/**
 * Implemented by services that keep a cached session.
 */
public interface SessionBasedService {
	
	/**
	 * Checks whether the cached session is valid or not.
	 * @return true Session is valid
	 */
	boolean isSessionValid();
}
