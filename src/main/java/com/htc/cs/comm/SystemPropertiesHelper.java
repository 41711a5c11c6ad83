package com.htc.cs.comm;

import android.content.Context;

import com.htc.lib1.cs.SystemPropertiesProxy;

/**
 * Reads a system property; null when it is not set.
 */
public class SystemPropertiesHelper {

    public static String get(Context context, String key) {
        return SystemPropertiesProxy.get(context, key);
    }
}
