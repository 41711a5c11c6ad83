/*
 * Named timestamp record holding a timecode and a time, with a shared Comparator instance for
 * sorting lists of these records.
 */
package com.htc.videoengine.interfaces;

import java.util.Comparator;

public class IController$AnalysisInfo$TimeInfo {
	public static final Comparator<IController$AnalysisInfo$TimeInfo> Comparator = new TimeInfoComparator();
	public String mName = "";
	public long mTimecode = 0;
	public long mTime = 0;
}
