package com.htc.zero.utils;

import android.content.Context;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.zero.R;

/**
 * Colours of the current theme.
 */
public class ThemeUtils {

    /** The theme's category colour, as the follow buttons use it. */
    public static int getThemeColor(Context context) {
        return HtcCommonUtil.getCommonThemeColor(context, R.styleable.ThemeColor_category_color);
    }
}
