// Stand-in for the HTC Common Control SDK: HtcWrapConfigurationUtil, the device's extra font scale.
package com.htc.lib1.cc.util;

import android.app.Activity;

public class HtcWrapConfigurationUtil {

    /** Applies the HTC font scale; a plain device has none, so nothing changes. */
    public static boolean applyHtcFontscale(Activity activity) {
        return false;
    }

    /** Whether the font scale differs from the one the activity was built with. */
    public static boolean checkHtcFontscaleChanged(Activity activity, float fontScale) {
        return activity.getResources().getConfiguration().fontScale != fontScale;
    }
}
