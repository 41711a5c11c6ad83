/*
 * Event record in the EventData list of a device event: the event type, orientation and a long
 * timestamp.
 */
package com.htc.cs.identity.restservice;

public class BIJsonClasses$BusinessInfo
{
	public String eventtype;
	public String orientation;
	public long timestamp;

	public BIJsonClasses$BusinessInfo(String eventtype, String orientation, long timestamp)
	{
		this.eventtype = eventtype;
		this.orientation = orientation;
		this.timestamp = timestamp;
	}
}
