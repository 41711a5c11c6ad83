/*
 * Thin wrappers over android.util.Log. The one-argument w logs under the fixed "isoparser" tag,
 * and the others log under the caller's tag.
 */
package com.htc.isoparser.utils;

import android.util.Log;

/**
 * Log helper of the isoparser utilities.
 */
final class LogUtil {
    private static final String TAG = "isoparser";

    private LogUtil() {
    }

    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void w(String msg) {
        Log.w(TAG, msg);
    }
}
