package com.htc.zero.utils;

import android.util.Log;

/**
 * Log helpers under their short names (the callers' build calls LogUtils by these names):
 * a() is the calling method's name, a(tag, ...) logs an error, b a warning, c debug, d info.
 */
public class e {

    public static String a() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack.length > 1 ? stack[1].getMethodName() : "";
    }

    public static void a(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void a(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void a(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.i(tag, msg);
    }
}
