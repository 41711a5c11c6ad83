/*
 * Static debug, warning and error wrappers over android.util.Log, passing tag and message through
 * unchanged.
 */
package com.htc.zero.utils;

import android.util.Log;

/**
 * Log wrapper of the cast manager.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
