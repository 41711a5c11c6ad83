package com.htc.videohighlight.wrap.a;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

/**
 * Reads and writes the editor's system settings (legal notice shown, remix prompt, share duration
 * limit) with a default for keys that are not set.
 */
public class VHSettings {
    private static final String TAG = "VHSettings";

    public static boolean getBoolean(ContentResolver resolver, String name, boolean def) {
        return Settings.System.getInt(resolver, name, def ? 1 : 0) != 0;
    }

    public static int getInt(ContentResolver resolver, String name, int def) {
        return Settings.System.getInt(resolver, name, def);
    }

    public static boolean putBoolean(ContentResolver resolver, String name, boolean value) {
        try {
            return Settings.System.putInt(resolver, name, value ? 1 : 0);
        } catch (SecurityException e) {
            Log.d(TAG, "cannot write " + name, e);
            return false;
        }
    }
}
