package com.htc.cs.comm;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads a value from the global settings; null when not set.
 */
public class SettingsReader {

    public static String getString(Context context, String name) {
        return Settings.Global.getString(context.getContentResolver(), name);
    }
}
