/*
 * Common base for the engine's native wrappers. It passes the weak id, type and allocation flag to
 * FxNativeWeakIdBase. Its destroy logs the concrete class name and then disposes the native
 * object.
 */
package com.htc.zoe.engine;

import android.util.Log;

import com.htc.fusion.fx.FxNativeWeakIdBase;

public class KuatoBaseWrapper extends FxNativeWeakIdBase {

    private static final String TAG = "Zoe";

    protected KuatoBaseWrapper(int weakId, int weakType, boolean isNativeAlloc) {
        super(weakId, weakType, isNativeAlloc);
    }

    /*package*/ void destroy() {
        Log.d(TAG, "KuatoBaseWrapper.destroy  (" + getClass().getName() + ")");
        super.disposeNative();
    }
}
