// Stand-in for the HTC platform SDK (lib2): HtcWrapConfiguration, the device's extra font scale.
package com.htc.lib2.configuration;

import android.app.Activity;

public class HtcWrapConfiguration {

    /** Applies the HTC font scale; a plain device has none, so nothing changes. */
    public static boolean applyHtcFontscale(Activity activity) {
        return false;
    }

    /** Whether the font scale differs from the one the activity was built with. */
    public static boolean checkHtcFontscaleChanged(Activity activity, float fontScale) {
        return activity.getResources().getConfiguration().fontScale != fontScale;
    }

    /** Whether the HTC font scale changed since it was applied; it never changes on a plain device. */
    public static boolean checkHtcFontscaleChanged(Activity activity, boolean applied) {
        return false;
    }
}
