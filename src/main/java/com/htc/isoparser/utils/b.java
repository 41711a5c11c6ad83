package com.htc.isoparser.utils;

import android.util.Log;

/**
 * Error log of the isoparser helpers.
 */
public final class b {
    private static final String TAG = "isoparser";

    private b() {
    }

    public static void a(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
