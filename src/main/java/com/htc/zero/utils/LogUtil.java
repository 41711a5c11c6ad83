package com.htc.zero.utils;

import android.util.Log;

/**
 * Log wrapper of the request task.
 */
public class LogUtil {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }
}
