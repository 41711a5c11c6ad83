package com.htc.fusion.fx;

/**
 * This static class provides access to the native Fusion PerfLog functionality.
 * 
 *
 */
public class FxPerfLog {
	public static native boolean dumpLog(String format);
	// these are for manual logging
	public static native boolean startLogging();
	public static native boolean setLoggingFile(String logPath);
	public static native String getLoggingFile();
    public static native void stopLogging();
    public static native void startLoggingAtFrame(int frame);
    public static native void stopLoggingAtFrame(int frame);
    /**
     * The time is in milliseconds; FxSnapRefreshActivity passes its runtime in seconds times 1000.
     */
    public static native void startLoggingAtTime(long millis);
    public static native void stopLoggingAtTime(long millis);
	// frame counter access
	public static native int getFrame();
	// processing routines
    public static native void process();
	/**
	 * The activity reads averages and deviations only after the summary steps: openFileForSummary,
	 * addColumnToProcess, includeFramesWithBoundaries, then process.
	 */
	public static native double getAverage(String column);
	public static native double getStandardDeviation(String column);
	public static native boolean writePerfReport(String name);
	public static native boolean writeSummaryFile(String file);

	// summary processing of a log file
	public static native boolean openFileForSummary(String file);
	public static native void addColumnToProcess(String name);
	public static native void processAllColumns();
	public static native void includeOnlyFrames(int start, int end);
	public static native void includeOnlyTime(double start, double end);
	// uses the other column as the bucket to calculate values
	public static native void includeFramesWithBoundaries(String columnName, double min, double max);
	public static native boolean perfReportsEnabled();
}
