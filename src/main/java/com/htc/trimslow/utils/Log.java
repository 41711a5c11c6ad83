/*
 * Wraps android.util.Log so that every line is written under the fixed tag "Trim_n_Slow", with the
 * caller's tag moved into the message as "tag<TAB>msg". The overloads without a tag use that fixed
 * tag as the prefix. The (String, Throwable) overloads treat their string as the message text.
 * iFunc reads the call stack to log the calling class and method.
 */
package com.htc.trimslow.utils;

public class Log {
    private static final String TAG = "Trim_n_Slow";

    /**
     * Tag and message are joined with one tab.
     */
    private static final String LOG_FORMAT = "%s\t%s";

    public static void i(String msg) {
        i(TAG, msg, null);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    /**
     * The string passed here becomes the message after the fixed prefix, so i("open failed", e)
     * logs "Trim_n_Slow\topen failed" with the stack trace.
     */
    public static void i(String tag, Throwable tr) {
        i(TAG, tag, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(TAG, getLogString(tag, msg), tr);
    }

    public static void v(String msg) {
        v(TAG, msg, null);
    }

    public static void v(String tag, String msg) {
        v(tag, msg, null);
    }

    public static void v(String tag, Throwable tr) {
        v(TAG, tag, tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        android.util.Log.v(TAG, getLogString(tag, msg), tr);
    }

    public static void w(String msg) {
        w(TAG, msg, null);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, Throwable tr) {
        // Unlike the other (String, Throwable) overloads, this one sends the string straight to
        // the platform log with no tab-joined prefix.
        android.util.Log.w(TAG, tag, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(TAG, getLogString(tag, msg), tr);
    }

    public static void d(String msg) {
        d(TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void d(String tag, Throwable tr) {
        d(TAG, tag, tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(TAG, getLogString(tag, msg), tr);
    }

    public static void e(String msg) {
        e(TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, Throwable tr) {
        e(TAG, tag, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(TAG, getLogString(tag, msg), tr);
    }

    private static String getLogString(String tag, String msg) {
        String mergeTag = (tag == null) ? "" : tag;
        // For example, tag "Foo" and msg "bar" give "Foo\tbar", and a null tag gives "\tbar". A
        // null msg is printed as the text "null".
        return String.format(LOG_FORMAT, mergeTag, msg);
    }
    /**
     * This value is the bracketed prefix in every iFunc line.
     */
    static String sPkgName = "com.htc.zero";
    public static void iFunc() {
        android.util.Log.i(TAG,getFuncName());
    }

    private static String getFuncName() {
        // stack frame of the method that called iFunc()
        int stackPos = 4;
        // The fixed depth only holds while getFuncName is called directly from iFunc, because any
        // extra wrapper frame shifts the result to the wrong method.
        StackTraceElement stackTrace = (Thread.currentThread().getStackTrace())[stackPos];
        String caller_class = stackTrace.getClassName();
        // The package part of the class name is dropped. A caller com.a.B$C.run yields
        // "[com.htc.zero][B$C.run] ".
        return "[" + sPkgName + "][" + caller_class.substring(caller_class.lastIndexOf('.') + 1, caller_class.length()) + "."+stackTrace.getMethodName()+"] ";
    }
}
