/*
 * Java handle for a native player listener object. Instances come from the native New() factory,
 * and constructing one logs an error-level message.
 */
package com.htc.zoe.engine;

import android.util.Log;

class PlayerListenerWrapper extends KuatoBaseWrapper {

    private static String TAG = "Zoe";

    protected PlayerListenerWrapper(int weakId, int weakType,
            boolean isNativeAlloc) {
        super(weakId, weakType, isNativeAlloc);
        Log.e(TAG, "PlayerListenerWrapper constructed");
    }

    /*package*/static native PlayerListenerWrapper New();

}
