package com.htc.matrix;

/**
 * Logging of the matrix effects under one tag.
 */
class Log {

    static final String TAG = "Matrix";

    static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
