/*
 * Logs the milliseconds elapsed between successive print calls; the clock starts at construction
 * or reset, and each print moves it forward. Example: a print 120 ms after reset logs "[msg] =
 * 120", and a print 30 ms after that logs 30.
 */
package com.htc.zeroediting.util;

import android.util.Log;

public class ExecuteTimePrinter {
    private String mLogTag = ExecuteTimePrinter.class.getSimpleName();
    private long mLastTimestamp = System.currentTimeMillis();

    public void setLogTag(String tag) {
        mLogTag = tag;
    }

    public void reset() {
        mLastTimestamp = System.currentTimeMillis();
    }

    public void print(String msg) {
        final long now = System.currentTimeMillis();
        printExecuteTime(mLogTag, msg, now, mLastTimestamp);

        mLastTimestamp = now;
    }

    private static void printExecuteTime(String logTag, String msg, long to, long from) {
        Log.d(logTag, "[" + msg + "] = " + ((to - from) ));
    }
}
