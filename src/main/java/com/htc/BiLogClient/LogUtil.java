/*
 * Thin wrappers that send the client's messages to the Android log: log writes at debug level,
 * warn at warning level.
 */
package com.htc.BiLogClient;

import android.util.Log;

/**
 * Log helper of the BI log client.
 */
final class LogUtil {
    private LogUtil() {
    }

    static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void log(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
