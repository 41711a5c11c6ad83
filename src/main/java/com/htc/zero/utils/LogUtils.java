/*
 * Static wrappers over android.util.Log for debug, warning and error messages, plus a helper that
 * reads the caller's method name from a fresh stack trace.
 */
package com.htc.zero.utils;

import android.util.Log;

/**
 * Log helpers of the gateways and the cast service.
 */
public class LogUtils {

    public static void LOGD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LOGW(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void LOGE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LOGE(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * The name of the method that calls getMethodName, e.g. "uploadFiles".
     */
    public static String getMethodName() {
        // Frame 0 is getMethodName itself, so frame 1 is its caller; with no such frame the result
        // is empty.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack.length > 1 ? stack[1].getMethodName() : "";
    }

    public static void logException(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * The full stack trace goes into the message text, not as a separate throwable.
     */
    public static void printException(String tag, Throwable tr) {
        Log.e(tag, Log.getStackTraceString(tr));
    }
}
