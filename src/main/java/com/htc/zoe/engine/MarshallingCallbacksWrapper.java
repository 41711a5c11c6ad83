/*
 * Java handle for native marshalling callbacks. Instances come from the native New() factory, and
 * constructing one logs an error-level message.
 */
package com.htc.zoe.engine;

import android.util.Log;

class MarshallingCallbacksWrapper extends KuatoBaseWrapper {

    private static String TAG = "Zoe";

    protected MarshallingCallbacksWrapper(int weakId, int weakType,
            boolean isNativeAlloc) {
        super(weakId, weakType, isNativeAlloc);
        Log.e(TAG, "MarshallingCallbacksWrapper constructed");
    }

    /*package*/static native MarshallingCallbacksWrapper New();

}
