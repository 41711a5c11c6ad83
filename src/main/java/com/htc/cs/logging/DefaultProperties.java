package com.htc.cs.logging;

import com.htc.cs.logging.a.DefaultFormatter;
import com.htc.cs.logging.a.LogFormatter;

/**
 * The fallback properties, used when no custom properties class can be loaded.
 */
public class DefaultProperties implements LogProperties {

	/**
	 * A single formatter array; getFormatters() returns this same instance on every call.
	 */
	private LogFormatter[] mFormatters = new LogFormatter[] { new DefaultFormatter() };

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.htc.cs.logging.LogProperties#tag()
	 */
	public String tag() {
		// Follow major tag
		return "liblogging";
	}

	/**
	 * Uses the same tag as tag().
	 */
	public String senstiveTag() {
		return "liblogging";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.htc.cs.logging.LogProperties#enableMethodLog()
	 */
	public boolean enableMethodLog() {
		// Disabled by default
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.htc.cs.logging.LogProperties#enableFileInfoLog()
	 */
	public boolean enableFileInfoLog() {
		// Disabled by default
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.htc.cs.logging.LogProperties#getFormatters()
	 */
	public LogFormatter[] getFormatters() {
		return mFormatters;
	}

}
