// Stand-in for the HTC platform SDK (lib1.settings): HtcWrapSettings, per-tip "show this quick tip" flags (kept in Settings.System).
package com.htc.lib1.settings.provider;

import android.content.ContentResolver;

public class HtcWrapSettings {

    public static class System {
        /** Whether the quick tip is still to be shown. */
        public static boolean getQuickTipFlag(ContentResolver resolver, String flag) {
            return android.provider.Settings.System.getInt(resolver, flag, 1) != 0;
        }

        public static boolean disableQuickTipFlag(ContentResolver resolver, String flag) {
            return android.provider.Settings.System.putInt(resolver, flag, 0);
        }
    }
}
