package com.htc.zero.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.zero.R;

/**
 * Theme colours of the screens: the accent (multiply) colour, any colour of the ThemeColor styleable,
 * and backgrounds tinted with the accent.
 */
public final class ThemeColorUtils {

    private ThemeColorUtils() {
    }

    public static int getMultiplyColor(Context context) {
        return getThemeColor(context, R.styleable.ThemeColor_multiply_color);
    }

    public static int getThemeColor(Context context, int attrIndex) {
        return HtcCommonUtil.getCommonThemeColor(context, attrIndex);
    }

    public static void setTintedBackground(Context context, View view, Drawable background) {
        if (view != null && background != null) {
            background.mutate().setColorFilter(getMultiplyColor(context), PorterDuff.Mode.SRC_ATOP);
            view.setBackground(background);
        }
    }
}
