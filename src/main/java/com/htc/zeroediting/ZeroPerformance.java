package com.htc.zeroediting;

import android.util.Log;

/**
 * Process-wide record of named time stamps, for measuring how long editor steps take. Each stamp
 * is logged with the milliseconds since the previous one.
 */
public class ZeroPerformance {
    private static final String TAG = ZeroPerformance.class.getSimpleName();
    private static final ZeroPerformance sGlobal = new ZeroPerformance();

    private long mLastTimeMs = System.currentTimeMillis();

    public static ZeroPerformance getGlobal() {
        return sGlobal;
    }

    public synchronized void addTimeStamp(String name) {
        final long now = System.currentTimeMillis();
        Log.d(TAG, name + " +" + (now - mLastTimeMs) + " ms");
        mLastTimeMs = now;
    }
}
