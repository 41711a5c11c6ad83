/*
 * Device event upload body: device and software identifiers, locale and operator, a timestamp, and
 * a vector of business events.
 */
package com.htc.cs.identity.restservice;

import java.util.Vector;

public class BIJsonClasses$DeviceEvent
{
	public String AndroidVersion;
	public String Country;
	public String DeviceSN;
	public Vector<BIJsonClasses$BusinessInfo> EventData;

	public String Locale;
	public String ModelId;
	public String Operator;
	public String ROMVersion;
	public String SenseVersion;
	public long Timestamp;
}
