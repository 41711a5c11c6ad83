package com.htc.zeroediting;

import com.htc.videohighlights.fragment.picker.ThemeMapping;

import java.util.List;

/**
 * Resources of the themes the editor supports, in the theme manager's order.
 */
public class ZeroThemeResource {

    /** The title string of each theme, in the current language (see ThemeMapping). */
    public static int[] getSupportThemeString() {
        List<Integer> titles = ThemeMapping.getThemeTitleResList();
        int[] result = new int[titles.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = titles.get(i);
        }
        return result;
    }

    /** The theme covers: one shared cover, which the theme list repeats for every theme. */
    public static int[] getSupportThemeCover() {
        return new int[] { R.drawable.coverview_theme_thumb_48x48_normal };
    }
}
