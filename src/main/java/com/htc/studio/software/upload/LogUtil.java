/*
 * Thin wrappers over android Log that always use one tag; each S-suffixed variant writes only when
 * the HTC debug flag is set and otherwise drops the message.
 */
package com.htc.studio.software.upload;

import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class LogUtil {
    public static final String TAG = "[Shoebox][ULservice]";

    /**
     * Reads the static flag on every call rather than caching it, so the S variants follow its
     * current value.
     */
    public static boolean isSensitiveLogable() {
        boolean debugGoogle = false;
        if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
            debugGoogle = true;
        }
        return debugGoogle;
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    /**
     * Used by callers in this package for lines that carry account names or token details.
     */
    public static void verboseS(String msg) {
        if (isSensitiveLogable()) {
            verbose(msg);
        }
    }

    public static void informS(String msg) {
        if (isSensitiveLogable()) {
            inform(msg);
        }
    }

    public static void inform(String msg) {
        Log.i(TAG, msg);
    }

    public static void debugS(String msg) {
        if (isSensitiveLogable()) {
            debug(msg);
        }
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warningS(String msg) {
        if (isSensitiveLogable()) {
            warning(msg);
        }
    }

    public static void warning(String msg) {
        Log.w(TAG, msg);
    }

    public static void errorS(String msg) {
        if (isSensitiveLogable()) {
            error(msg);
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

}
