// Stand-in for the HTC platform SDK (framework): SettingsWrapper, reader and writer of boolean device settings (kept in Settings.System).
package com.htc.framework.settings.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsWrapper {

    public static class Reader {
        public static boolean getBoolean(ContentResolver resolver, String name, boolean defValue) {
            return Settings.System.getInt(resolver, name, defValue ? 1 : 0) != 0;
        }
    }

    public static class Writer {
        public static boolean putBoolean(ContentResolver resolver, String name, boolean value) {
            return Settings.System.putInt(resolver, name, value ? 1 : 0);
        }
    }
}
