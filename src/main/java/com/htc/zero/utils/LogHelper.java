package com.htc.zero.utils;

import android.util.Log;

/**
 * Log helpers: getMethodName() is the calling method's name, logError logs an error, logWarning a
 * warning, logDebug debug, logInfo info.
 */
public class LogHelper {

    public static String getMethodName() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack.length > 1 ? stack[1].getMethodName() : "";
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
