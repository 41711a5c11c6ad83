// Stand-in for the HTC platform SDK (lib.wrapper): SettingsWrapper, boolean device settings (kept in Settings.System).
package com.htc.lib.wrapper.settings;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsWrapper {

    public static boolean getBoolean(ContentResolver resolver, String name, boolean defValue) {
        return Settings.System.getInt(resolver, name, defValue ? 1 : 0) != 0;
    }

    public static boolean putBoolean(ContentResolver resolver, String name, boolean value) {
        return Settings.System.putInt(resolver, name, value ? 1 : 0);
    }
}
