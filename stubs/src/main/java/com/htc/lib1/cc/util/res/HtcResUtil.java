// Stand-in for the HTC Common Control SDK: HtcResUtil, locale-aware upper-casing of titles.
package com.htc.lib1.cc.util.res;

import android.content.Context;

import java.util.Locale;

public class HtcResUtil {

    /** Whether titles are shown in capitals in this locale (not in scripts without case). */
    public static boolean isInAllCapsLocale(Context context) {
        String lang = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        return !("zh".equals(lang) || "ja".equals(lang) || "ko".equals(lang) || "ar".equals(lang)
                || "fa".equals(lang) || "iw".equals(lang) || "he".equals(lang) || "th".equals(lang));
    }

    public static String toUpperCase(Context context, String text) {
        if (text == null || !isInAllCapsLocale(context)) {
            return text;
        }
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return text.toUpperCase(locale);
    }
}
