/*
 * Wraps theme lookups from HtcCommonUtil. createContextTheme builds a ContextThemeWrapper around
 * the theme id for a category and initialises it. checkThemeChanged compares a stored id with the
 * current one so callers can detect a switch. The color getters read theme colors by styleable
 * index.
 */
package com.htc.trimslow.utils;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.trimslow.R;

public class HtcConfigurationHelp {
    private static final int THEME_CATEGORY_BASE_MODE = 0;
    private static final String LOG_TAG = "Trim_n_Slow";

    public static ContextThemeWrapper createContextTheme(Context context, int themeCategory) {
        ContextThemeWrapper contextThemeWrapper = null;
        // A null context yields null rather than a wrapper, so callers must check the result.
        if(context == null) {
            Log.i("Trim_n_Slow", "create theme context fail.");
        } else {
            int hTCthemeID = getHtcThemeId(context, themeCategory);
            contextThemeWrapper = new ContextThemeWrapper(context, hTCthemeID);
            Log.i("Trim_n_Slow", "createContextTheme->hTCthemeID: " + hTCthemeID);
            // Initialised with category 0 whatever themeCategory was passed in.
            HtcCommonUtil.initTheme(contextThemeWrapper, THEME_CATEGORY_BASE_MODE);
        }

        return contextThemeWrapper;
    }

    public static ContextThemeWrapper createContextTheme(Context context) {
        return createContextTheme(context, THEME_CATEGORY_BASE_MODE);
    }

    public static int getHtcThemeId(Context context, int themeCategory) {
        int hTCthemeID = 0;
        hTCthemeID = HtcCommonUtil.getHtcThemeId(context, themeCategory);

        return hTCthemeID;
    }

    public static boolean checkThemeChanged(Context context, int themeCategory,
            int currentThemeId) {
        boolean isChanged = false;

        int newThemeId = getHtcThemeId(context, themeCategory);
        // Any difference counts as a change; the caller supplies and keeps the previous id.
        if (currentThemeId != newThemeId) {
            isChanged = true;
            Log.d(LOG_TAG, "checkThemeChanged: Theme is changed: " + currentThemeId + " to "
                    + newThemeId);
        }

        return isChanged;
    }

    public static int getCategoryColor(Context context) {
        return HtcCommonUtil.getCommonThemeColor(context, R.styleable.ThemeColor_category_color);
    }

    public static int getOverlayColor(Context context) {
        return HtcCommonUtil.getCommonThemeColor(context, R.styleable.ThemeColor_overlay_color);
    }

    public static int getMultiplyColor(Context context) {
        return HtcCommonUtil.getCommonThemeColor(context, R.styleable.ThemeColor_multiply_color);
    }

}
