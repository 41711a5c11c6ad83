// Stand-in for the Cast Companion Library 1.x (not served): logging helpers over android.util.Log.
package com.google.sample.castcompanionlibrary.utils;

import android.util.Log;

public class LogUtils {
    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
