/*
 * Java handle for a native exporter listener object. Instances come from the native New() factory,
 * and constructing one logs an error-level message.
 */
package com.htc.zoe.engine;

import android.util.Log;

class ExporterListenerWrapper extends KuatoBaseWrapper {

    private static String TAG = "Zoe";

    protected ExporterListenerWrapper(int weakId, int weakType,
            boolean isNativeAlloc) {
        super(weakId, weakType, isNativeAlloc);
        Log.e(TAG, "ExporterListenerWrapper constructed");
    }

    /*package*/static native ExporterListenerWrapper New();

}
