/*
 * Reads and writes boolean user settings through the settings provider helper, keyed by string.
 * Writes run on a newly started thread, so the caller never blocks on the content resolver, while
 * reads run on the calling thread.
 */
package com.htc.videohighlights.pref;

import android.content.Context;

public class UserPreference {

    public static synchronized void setPreference(final Context context, final String key, final boolean enable) {
        if (context != null && key != null) {
            // The lock only covers starting the thread, not the write itself, so a getPreference
            // right after may still see the old value. A null context or key drops the write with
            // no error.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    com.htc.lib.util.settings.provider.SettingsHelper.putBoolean(context.getContentResolver(), key, enable);
                }
            }).start();
        }
    }

    public static synchronized boolean getPreference(Context context, String key) {
        // A null context returns false, the same default a missing key gives.
        return context != null ? com.htc.lib.util.settings.provider.SettingsHelper.getBoolean(context.getContentResolver(), key, false) : false;
    }


}
