package com.htc.isoparser.utils;

import android.util.Log;

/**
 * Error log of the isoparser helpers.
 */
public final class ErrorLog {
    private static final String TAG = "isoparser";

    private ErrorLog() {
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
