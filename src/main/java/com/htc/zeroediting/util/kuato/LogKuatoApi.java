/*
 * Thin wrappers over android.util.Log that put a fixed engine-call prefix in front of every
 * message, so that calls into the Kuato engine can be picked out in the log. Debug, warning and
 * error each have a plain form and a form that also logs a Throwable.
 */
package com.htc.zeroediting.util.kuato;

import android.util.Log;

public class LogKuatoApi {
    private final static String MSG_PREFIX="[KuatoEngineCall] ";

    public static void d(String tag, String msg){
        Log.d(tag, composeMessage(msg));
    }

    public static void d(String tag, String msg, Throwable tr){
        Log.d(tag, composeMessage(msg), tr);
    }

    public static void w(String tag, String msg){
        Log.w(tag, composeMessage(msg));
    }

    public static void w(String tag, String msg, Throwable tr){
        Log.w(tag, composeMessage(msg), tr);
    }

    public static void e(String tag, String msg){
        Log.e(tag, composeMessage(msg));
    }

    public static void e(String tag, String msg, Throwable tr){
        Log.e(tag, composeMessage(msg), tr);
    }

    private static String composeMessage(String msg){
        return MSG_PREFIX + msg;
    }
}
