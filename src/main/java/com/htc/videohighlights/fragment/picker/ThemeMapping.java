/*
 * Loads the themes an IThemeManager reports into three parallel static lists of title, icon path
 * and URI, then answers lookups from them. Title string resources come from one of two fixed ID
 * arrays, chosen by whether the default locale's language is "en", and are matched to the cached
 * lists by position. ThemeInfo turns one URI into its index and reads the URI, icon and title
 * resource at that index. The synchronized static methods lock on the class, so reads never
 * interleave with a load.
 */
package com.htc.videohighlights.fragment.picker;

import android.content.Context;
import android.util.Log;

import com.htc.zeroediting.R;
import com.htc.zoe.ITheme;
import com.htc.zoe.IThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ThemeMapping {
    /**
     * Thirteen IDs, read by the same index as THEME_URI, so position i here names theme i from the
     * manager.
     */
    private static final Integer[] ThemeDisplayStringID6plus_ENG = {

        R.string.ze_theme_zero,
        R.string.ze_theme_clean,
        R.string.ze_theme_swellington,
        R.string.ze_theme_islandia,
        R.string.ze_theme_noirin,
        R.string.ze_theme_jardinia,
        R.string.ze_theme_windmere,
        R.string.ze_theme_foreston,
        R.string.ze_theme_los_dales,
        R.string.ze_theme_minneland,
        R.string.ze_theme_muiro,
        R.string.ze_theme_rosala,
        R.string.ze_theme_satura,
    };
    private static final Integer[] ThemeDisplayStringID6plus_NonENG = {

        R.string.ze_theme_zero_t,
        R.string.ze_theme_clean_t,
        R.string.ze_theme_swellington_t,
        R.string.ze_theme_islandia_t,
        R.string.ze_theme_noirin_t,
        R.string.ze_theme_jardinia_t,
        R.string.ze_theme_windmere_t,
        R.string.ze_theme_foreston_t,
        R.string.ze_theme_los_dales_t,
        R.string.ze_theme_minneland_t,
        R.string.ze_theme_muiro_t,
        R.string.ze_theme_rosala_t,
        R.string.ze_theme_satura_t,
    };

    /**
     * Parallel lists: index i of each holds the title, URI or icon path of theme i from
     * getTheme(i).
     */
    private static final ArrayList<String> THEME_TITLE = new ArrayList<String>();
    private static final ArrayList<String> THEME_URI = new ArrayList<String>();
    private static final ArrayList<String> THEME_ICON_PATH = new ArrayList<String>();

    private static String ZERO_THEME_URI = "zoe:theme:zero";
    private static final String TAG = "ThemeMapping";

    public synchronized static void initStaticResource(Context context, IThemeManager themeManager) {
        // Runs only with a manager and while both title and URI lists are empty, so later calls
        // keep the first load. A failed load leaves them empty, so a later call tries again.
        if (themeManager != null && THEME_TITLE.size() <= 0 && THEME_URI.size() <= 0) {
            Log.d(TAG, "++ initStaticResource");
            THEME_TITLE.clear();
            THEME_URI.clear();
            THEME_ICON_PATH.clear();

            try {
                int themecount = themeManager.getThemeCount();
                ITheme theme = null;

                for (int i = 0; i < themecount; i++) {
                    theme = themeManager.getTheme(i);
                    THEME_TITLE.add(theme.getTitle());
                    THEME_ICON_PATH.add(theme.getIconFilename());
                    THEME_URI.add(theme.getUri());
                    Log.d(TAG, "initThemeInfo : " + theme.getUri());
                }

            } catch (Exception e1) {
                // A failure partway through the loop clears all three lists, so no partial set of
                // themes is kept.
                Log.d(TAG, "getThemeInfo fail", e1);
                THEME_TITLE.clear();
                THEME_URI.clear();
                THEME_ICON_PATH.clear();
            }
            Log.d(TAG, "-- initStaticResource, total theme count: " + THEME_URI.size());
        } else {
            Log.d(TAG, "not init Theme resource : " + themeManager);
        }
    }

    public synchronized static ThemeInfo getThemeInfo(String themeUri) {
        return new ThemeInfo(themeUri);
    }

    public synchronized static String getRandomThemeUri(String... excludes) {
        String result = null;

        if (THEME_URI.size() > 0) {
            // Works on a copy so the cached list is untouched, and the zero theme is never picked.
            // Example: cached [zero, A, B] with excludes [A] leaves [B], so B is returned. The
            // result is null when nothing is cached or every candidate is excluded.
            List<String> candidates = new ArrayList<String>(THEME_URI);
            candidates.remove(ZERO_THEME_URI);

            if (excludes != null && excludes.length > 0) {
                List<String> list = Arrays.asList(excludes);
                candidates.removeAll(list);
            }

            if (candidates.size() <= 0) {
                Log.w(TAG, "candidate list is empty");
            } else {
                Random random = new Random();
                String[] array = new String[candidates.size()];
                array = candidates.toArray(array);
                // nextInt(n) yields 0 to n-1, so each candidate is equally likely.
                result = array[random.nextInt(array.length)];
            }
        }

        return result;
    }

    public synchronized static String[] getSupportZeroTheme() {
        String[] array = new String[THEME_URI.size()];
        array = THEME_URI.toArray(array);
        return array;
    }

    public synchronized static List<String> getThemeIconList() {
        // Read-only views of the live cached lists rather than copies, so a later load shows
        // through them.
        return Collections.unmodifiableList(THEME_ICON_PATH);
    }

    public synchronized static List<String> getThemeUriList() {
        return Collections.unmodifiableList(THEME_URI);
    }

    public synchronized static List<Integer> getThemeTitleResList() {
        // The array is chosen again on every call from the current default locale.
        return Collections.unmodifiableList(Arrays.asList((isEng() ? ThemeDisplayStringID6plus_ENG : ThemeDisplayStringID6plus_NonENG)));
    }

    public synchronized static boolean isTheme(String themeUri) {
        return THEME_URI.contains(themeUri);
    }

    /**
     * Holds one theme's index, title resource, URI and icon path. The fields stay at -1 or null
     * when the URI is not cached.
     */
    public static class ThemeInfo {
        private int mId = -1;
        private int mTitleRes = -1;
        private String mUri = null;
        private String mThemeIconPath = null;

        private ThemeInfo(String init) {
            Log.d(TAG, "init theme : " + init);
            // indexOf returns -1 for a URI not in the list, and initInfo treats that as not found.
            initInfo(getThemeUriList().indexOf(init));
        }

        private void initInfo(int id) {
            final List<String> themeUriList = getThemeUriList();
            final List<String> iconList = getThemeIconList();
            final List<Integer> titleResList = getThemeTitleResList();

            Log.e(TAG, "initZeroTheme, THEME_URI.size():" + themeUriList.size() + " id: " + id);

            // Example: a URI at index 2 gives mId 2, the third title ID of the locale's array and
            // the third icon path.
            if (id >= 0 && themeUriList.size() > 0) {
                mId = id;
                mUri = themeUriList.get(mId);
                mTitleRes = titleResList.get(mId);
                mThemeIconPath = iconList.get(mId);
            } else {
                Log.w(TAG, "cannot init theme");
            }
        }

        public int getId() {
            return mId;
        }

        public int getTitleRes() {
            return mTitleRes;
        }

        public String getUri() {
            return mUri;
        }

        public String getIconPath() {
            return mThemeIconPath;
        }
    }

    public static boolean isEng() {
        Locale locale = Locale.getDefault();
        // A null default locale is treated as English.
        return locale != null ? "en".equals(locale.getLanguage()) : true;
    }
}
