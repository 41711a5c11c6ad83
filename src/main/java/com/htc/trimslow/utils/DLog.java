/*
 * Logging wrapper that writes every message under the single tag "Trim_n_Slow" and prefixes the
 * caller's tag to the text, so d("Foo: ", "x") logs "Foo: x". Verbose, debug, info and warning
 * calls are dropped unless DEBUG is set, while errors are always written.
 */
package com.htc.trimslow.utils;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class DLog {
	
	private static final String TAG = "Trim_n_Slow";
	
    /**
     * Fixed when the class initialises, so every later call sees the same value.
     */
    public static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

	public static void v(String tag, String value) {
        if(DEBUG){
        	android.util.Log.v(TAG, tag + value);
        }
    }
    
    public static void d(String tag, String value) {
        if(DEBUG){
        	android.util.Log.d(TAG, tag + value);
        }
    }

    public static void i(String tag, String value) {
        if(DEBUG){
        	android.util.Log.i(TAG, tag + value);
        }
    }

    public static void w(String tag, String value) {
        if(DEBUG){
        	android.util.Log.w(TAG, tag + value);
        }
    }

    public static void w(String tag, String value, Throwable throwable) {
        if(DEBUG){
        	android.util.Log.w(TAG, tag + value, throwable);
        }
    }

    public static void e(String tag, String value) {
    	android.util.Log.e(TAG, tag + value);
    }

    public static void e(String tag, String value, Throwable throwable) {
    	android.util.Log.e(TAG, tag + value, throwable);
    }
	
}
