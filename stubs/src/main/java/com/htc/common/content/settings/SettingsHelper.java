// Stand-in for the HTC platform SDK (common): SettingsHelper, boolean device settings (kept in Settings.System).
package com.htc.common.content.settings;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsHelper {
    public static final SettingsHelper instance = new SettingsHelper();

    public boolean getBoolean(ContentResolver resolver, String name, boolean defValue) {
        return Settings.System.getInt(resolver, name, defValue ? 1 : 0) != 0;
    }

    public boolean putBoolean(ContentResolver resolver, String name, boolean value) {
        return Settings.System.putInt(resolver, name, value ? 1 : 0);
    }
}
