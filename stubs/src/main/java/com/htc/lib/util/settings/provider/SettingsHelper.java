// Stand-in for the HTC platform SDK (lib.util): SettingsHelper, boolean device settings, kept in HTC's own settings store (here Settings.Secure), not in Settings.System, which apps observe for volume changes.
package com.htc.lib.util.settings.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsHelper {

    public static boolean getBoolean(ContentResolver resolver, String name, boolean defValue) {
        return Settings.Secure.getInt(resolver, name, defValue ? 1 : 0) != 0;
    }

    public static boolean putBoolean(ContentResolver resolver, String name, boolean value) {
        return Settings.Secure.putInt(resolver, name, value ? 1 : 0);
    }
}
