/*
 * Loads engine tuning values into public static fields, and keeps per-install counters and
 * timestamps in a lazily built singleton. loadSettings fills the static fields from the
 * "sbx_res_cfg_static" preferences, falling back to string resources. The constructor calls it
 * first, then reads the instance state from "sbx_res_cfg", parsing "key:value;" strings into
 * mLastRun and pSpi. Setters change memory only, except setFavoriteImport and setLocale, which
 * write at once; save writes the rest back under the lock object. Per-rank-key counters share one
 * SparseIntArray, kept apart by adding fixed offsets to the rank key.
 */
package com.htc.zero.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseIntArray;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Load engine settings from SharedPreference, these settings can change during runtime
 */

public class Settings {
    /**
     * Picks the initial SERVER_URI and gates the configuration dump at the end of loadSettings.
     */
    public static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    /**
     * loadSettings passes this field's current value as the default, turned into the text "true"
     * or "false" and parsed back.
     */
    public static boolean SERVER_3G = true;
    /**
     * Only a starting value: loadSettings replaces it from "key_server_uri" and uses the current
     * value as the default, so an absent key keeps whatever was last loaded.
     */
    public static String SERVER_URI = DEBUG ? "https://staging.example/Memory/REData/"
            : "https://share.example/Memory/REData/";
    /**
     * Holds 0.58 only until loadSettings overwrites it from preferences or the resource default.
     */
    public static float HIGHLIGHT_THRESHOLD_F = 0.58f;

    /**
     * Read with the literal key "key_reject_threshold_percent_enabled", the same key the
     * getBoolean helper would build from "reject_threshold_percent_enabled".
     */
    public static boolean REJECT_THRESHOLD_PERCENT_ENABLED = true;
    private int shareP = 1;
    private int viewP = 1;
    private int zoomP = 1;
    /**
     * The three max values default to 0 and the four factors below default to 4, 1, 2 and 15 when
     * their keys are absent; the constructor loads them and save writes them back.
     */
    private int shareMax;
    private int viewMax;
    private int zoomMax;
    private int shareFactor;
    private int viewFactor;
    private int zoomFactor;
    private int favFactor;
    /**
     * save writes this only when it is nonzero, so setting it to 0 leaves the previously stored
     * value in place.
     */
    private long import_time;
    private long bg_process;
    /**
     * Read with a default of Long.MIN_VALUE, so a value that was never stored compares below any
     * real timestamp.
     */
    private long mLastRun_GroupOffsetTask;
    /**
     * Stored as one string under "lastRun" in the form "k1:v1;k2:v2;". A key holding ':' splits
     * into more than two parts on reload and that entry is skipped.
     */
    private HashMap<String, Long> mLastRun;
    /**
     * Loaded from "trace" in the constructor, but save never writes it, so setTrace changes last
     * only for the life of the process.
     */
    private boolean trace;
    /**
     * Its setter writes the value straight to preferences, so it does not wait for save.
     */
    private boolean favoriteImport;
    /**
     * setLocale writes it under "locale", but the constructor does not read that key, so each new
     * instance starts from the empty string.
     */
    private String locale = "";
    /**
     * This static field and those below hold Java defaults (0, 0.0f, false) until loadSettings
     * runs. Fields with initializers keep them only if loadSettings does not assign them.
     */
    public static float GROUP_SIMILARITY_DISTANCE_F;
    public static int ZERO_RECOMMEND_FROM_ALBUM_FAVORITE_MIN;
    public static boolean ACCU_DEBUG;
    public static boolean ACCU_SECOND_HOME_ENABLED = true;
    public static float ACCU_SECOND_HOME_RATIO;
    public static boolean ACCU_HOME_AS_DEFAULT;
    public static boolean ACCU_DCIM_ONLY;
    public static boolean FREAK_DISTANCE_DEBUG;
    public static boolean FREAK_DESCRIPTOR_DEBUG;
    public static int FREAK_SAMPLE_SIZE;
    public static int FREAK_CASCADE_THRESHOLD;
    public static float FREAK_MATCH_SCALE;
    public static int FREAK_MATCH_THRESHOLD;
    public static int FREAK_MATCH_THRESHOLD_2;
    public static int FREAK_LOW_CORNER_THRESHOLD;
    public static int FAST_CORNER_THRESHOLD;
    public static int FAST_CORNER_SIZE;
    public static int FAST_MAX_CORNER_COUNT;
    public static boolean SYNC_FAVORITE_BIT;
    public static boolean OUTPUT_VDUMP;
    public static float LIVE_EVENT_MINIMUM_DISTANCE_F;
    public static int REJECT_SMALL_EVENT_SIZE;
    public static int REJECT_HIGHLIGHT_COUNT;
    public static int REJECT_SMALL_DURATION_SECOND;
    public static int BACKGROUND_COMPUTE_MIN_ELAPSED_MINUTE;
    public static float REJECT_THRESHOLD_F;
    public static float REJECT_THRESHOLD_PERCENT_F;
    public static boolean REJECT_TODAY_EVENT;
    public static int REJECT_THRESHOLD_MIN_EVENT_TARGET;
    public static boolean PURE_AVERAGE = false;
    public static int EVAL_MINIMUM_AGE_DAYS;
    public static boolean RANK_DYNAMIC = true;
    public static float RANK_DYNAMIC_TOP_P;
    public static float RANK_DYNAMIC_TOP_VIEW_P;
    public static float RANK_DYNAMIC_TOP_ZOOM_P;
    public static float RANK_DYNAMIC_TOP_SHARE_P;
    public static float RANK_DYNAMIC_TOP_VIEW_DURATION_P;
    public static float RANK_DYNAMIC_TOP_EDITED_P;
    public static float RANK_DYNAMIC_TOP_VIDEO_PLAY_P;
    public static int RANK_FAVORITE_W;
    public static int RANK_VIEW_COUNT_W;
    public static int RANK_ZOOM_COUNT_W;
    public static int RANK_SHARE_COUNT_W;
    public static int RANK_EDITED_W;
    public static int RANK_VIEW_DURATION_W;
    public static int RANK_VIDEO_PLAY_COUNT_W;
    public static int RANK_CORNER_COUNT_W;
    public static float RANK_CORNER_RATIO;
    public static int RANK_SCENE_TYPE_W;
    public static float RANK_SCENE_TYPE_SCENERY;
    public static float RANK_SCENE_TYPE_MACRO;
    public static float RANK_SCENE_TYPE_NIGHT;
    public static float RANK_SCENE_TYPE_TEXT;
    public static float RANK_SCENE_TYPE_BACKLIGHT;
    public static int RANK_FACE_COUNT_W;
    public static float RANK_FACE_COUNT_HASFACE;
    public static float RANK_FACE_COUNT_PERFACE;
    public static int RANK_COLOR_W;
    public static float RANK_COLOR_BADLIGHT;
    public static float RANK_COLOR_HASCOLOR;
    public static int RANK_MEDIA_TYPE_W;
    public static float RANK_MEDIA_TYPE_PICTURE;
    public static float RANK_MEDIA_TYPE_BURST;
    public static float RANK_MEDIA_TYPE_GIF;
    public static float RANK_MEDIA_TYPE_SLOW_MOTION;
    public static float RANK_MEDIA_TYPE_VIDEO;
    public static float RANK_MEDIA_TYPE_PANORAMA_PLUS;
    public static float RANK_MEDIA_TYPE_ZOE;

    /**
     * Read directly under "key_prism_all_at_once" with a resource default.
     */
    public static boolean PRISM_ALL_AT_ONCE = false;
    /**
     * The 6 holds until loadSettings reads "key_day_start_shift_hour_of_day"; that key has no
     * "prism" in it.
     */
    public static int PRISM_DAY_START_SHIFT_HOUR_OF_DAY = 6;

    public static int PRISM_EXPIRATION_DAY;
    public static boolean RECALL_ANNIVERSARY_6M = false;
    public static boolean RECALL_ANNIVERSARY_3M = false;

    public static boolean RECALL_DAY_TIME = false;
    public static int RECENT_HISTORY_DAYS = 0;
    public static int REJECT_POPULAR_LOCATION_COUNT = 3;
    public static boolean RECALL_LOCATION_CLOSE;
    public static int LOCATION_CLOSE_DISTANCE_METER = 500;
    public static boolean RECALL_LOCATION_FAR;
    public static int LOCATION_FAR_DISTANCE_METER = 10000;
    /**
     * loadSettings never assigns the ANALYSER_* flags or PERSIST, so their initializers stand
     * unless other code changes them.
     */
    public static boolean ANALYSER_COLOR_SPACE = true;
    public static boolean ANALYSER_ANDROID_FACE = true;
    public static boolean ANALYSER_DESCRIPTOR = true;
    public static boolean ANALYSER_OKAO_FACE = false;
    public static boolean ANALYSER_FREAK_SIMILARITY = true;
    public static boolean PERSIST = false;
    public static boolean RECALL_ANNIVERSARY;

    public static boolean RECALL_WEEKEND;
    /**
     * Refreshed from "mc" in "sbx_res_cfg" by every loadSettings call and by the constructor; it
     * reads 0 when the key is absent and stays -1 only before the first load.
     */
    private static int metaCode = -1;
    /**
     * Set once by getInstance; it stays null if construction throws, so the next getInstance call
     * tries again.
     */
    private static Settings instance = null;
    /**
     * Guards the preference writes in save, setFavoriteImport and setLocale. getInstance locks the
     * class instead, so the two do not exclude each other.
     */
    private static Object lock = new Object();
    private Context context;

    public static DebugLog rank_dl = null;
    /**
     * Offsets that share one sparse array among three kinds of counter per rank key. For rank key
     * 5, getP uses 1005, getMax 2005 and getCount 3005. A rank key of 1000 or more would overlap
     * the next kind: getP(1005) reads key 2005, the same slot as getMax(5).
     */
    private static int KEY_P = 1000;
    private static int KEY_MAX = 2000;
    private static int KEY_COUNT = 3000;

    /**
     * Returns the top fraction for a rank key. Keys 12, 6, 3, 13, 24 and 25 map to the view, zoom,
     * share, view-duration, edited and video-play fractions; every other key falls back to
     * RANK_DYNAMIC_TOP_P. loadSettings does not assign that fallback, so it holds whatever was
     * last assigned to it, 0.0f by default.
     */
    public static float rankDynamic(int keyRank) {
        switch (keyRank) {
            case 12:
                return Settings.RANK_DYNAMIC_TOP_VIEW_P;
            case 6:
                return Settings.RANK_DYNAMIC_TOP_ZOOM_P;
            case 3:
                return Settings.RANK_DYNAMIC_TOP_SHARE_P;
            case 13:
                return Settings.RANK_DYNAMIC_TOP_VIEW_DURATION_P;
            case 24:
                return Settings.RANK_DYNAMIC_TOP_EDITED_P;
            case 25:
                return Settings.RANK_DYNAMIC_TOP_VIDEO_PLAY_P;
        }
        return Settings.RANK_DYNAMIC_TOP_P;
    }

    /**
     * Maps an offset rank key to an int. It is persisted as "key:value;" text under "pSpi", and
     * getSPI returns 1 for any absent key.
     */
    private SparseIntArray pSpi = new SparseIntArray();

    /**
     * Returns the live map, not a copy, so a caller's changes reach preferences on the next save.
     * The map is not synchronized.
     */
    public HashMap<String, Long> getLastRun() {
        return mLastRun;
    }

    /**
     * Builds the singleton on the first call with whatever context is passed; later calls ignore
     * their context. Any Throwable from construction, such as a NumberFormatException while
     * parsing stored pairs, is logged and null is returned.
     */
    public static synchronized Settings getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new Settings(context);
            } catch (Throwable e) {
                Log.e("ShoeBox_LGG", "Unable to load settings", e);
            }
        }

        return instance;
    }

    /**
     * Keeps the given context for the later preference writes in save and the setters.
     */
    private Settings(Context context) {
        this.context = context;
        // Runs first so the static tuning values are ready before any instance state is read.
        loadSettings(context);

        SharedPreferences pref = context.getSharedPreferences("sbx_res_cfg",
                Context.MODE_PRIVATE);
        shareMax = pref.getInt("shareMax", 0);
        zoomMax = pref.getInt("zoomMax", 0);
        viewMax = pref.getInt("viewMax", 0);

        shareFactor = pref.getInt("shareFactor", 4);
        viewFactor = pref.getInt("viewFactor", 1);
        zoomFactor = pref.getInt("zoomFactor", 2);
        favFactor = pref.getInt("favFactor", 15);

        import_time = pref.getLong("import_time", 0);
        bg_process = pref.getLong("bg_process", 0);
        mLastRun_GroupOffsetTask = pref.getLong("lastRun_GroupOffsetTask",
                Long.MIN_VALUE);
        mLastRun = new HashMap<String, Long>();

        // An absent key gives "", which splits into one empty piece and is skipped below.
        // "a:5;b:7;" splits into "a:5" and "b:7", because split drops the trailing empty piece,
        // and gives a=5 and b=7.
        String[] str = pref.getString("lastRun", "").split(";");
        for (String string : str) {
            String[] tuple = string.split(":");
            // Skips malformed or empty pieces rather than failing on them. A piece with two parts
            // but a non-numeric value still throws from parseLong.
            if (tuple.length != 2)
                continue;

            mLastRun.put(tuple[0], Long.parseLong(tuple[1]));
        }

        // Goes through the setter, which changes memory only.
        setTrace(pref.getBoolean("trace", false));

        // Same format as "lastRun". For example, "1005:3;2005:10;" restores getP(5)=3 and
        // getMax(5)=10.
        str = pref.getString("pSpi", "").split(";");
        for (String string : str) {
            String[] tuple = string.split(":");
            if (tuple.length != 2)
                continue;

            pSpi.put(Integer.parseInt(tuple[0]), Integer.parseInt(tuple[1]));
        }

        metaCode = pref.getInt("mc", 0);
        Log.i("ShoeBox_LGG", String.format("Using settings share=%s, zoom=%s, view=%s", shareMax, zoomMax,
                viewMax));
        // Goes through the setter, so loading also writes the same value straight back to
        // preferences.
        setFavoriteImport(pref.getBoolean("favoriteImport", false));
    }

    /**
     * Writes every persisted instance field in one editor under the lock. apply updates the
     * in-memory preferences at once and writes to disk asynchronously.
     */
    public void save() {
        synchronized (lock) {
            SharedPreferences pref = context.getSharedPreferences("sbx_res_cfg",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("shareMax", shareMax);
            editor.putInt("zoomMax", zoomMax);
            editor.putInt("viewMax", viewMax);

            editor.putInt("shareFactor", shareFactor);
            editor.putInt("viewFactor", viewFactor);
            editor.putInt("zoomFactor", zoomFactor);
            editor.putInt("favFactor", favFactor);

            // A zero import_time is never written, so the stored value survives a reset to 0 and
            // comes back on the next load.
            if (import_time != 0)
                editor.putLong("import_time", import_time);

            editor.putLong("bg_process", bg_process);

            editor.putLong("lastRun_GroupOffsetTask", mLastRun_GroupOffsetTask);

            StringBuilder sb = new StringBuilder(50);
            // Serialises the map in its iteration order. Each entry ends with ';', so an empty map
            // gives "".
            for (Map.Entry<String, Long> entry : mLastRun.entrySet()) {
                sb.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
            }

            editor.putString("lastRun", sb.toString());

            // Reuses the builder for the second string after clearing it.
            sb.setLength(0);

            // keyAt walks the keys in ascending order, so the stored string is sorted by key.
            for (int i = 0; i < pSpi.size(); ++i) {
                int key = pSpi.keyAt(i);
                int value = pSpi.get(key);
                sb.append(key).append(':').append(value).append(';');
            }

            editor.putString("pSpi", sb.toString());
            editor.apply();
        }
    }

    /**
     * These six accessors only add the KEY_MAX, KEY_P or KEY_COUNT offset to the rank key and
     * defer to getSPI/setSPI. Unset values therefore read as 1.
     */
    public int getMax(int rankKey) {
        return getSPI(KEY_MAX + rankKey);
    }

    public void setMax(int rankKey, int value) {
        setSPI(KEY_MAX + rankKey, value);
    }

    public int getP(int rankKey) {
        return getSPI(KEY_P + rankKey);
    }

    public void setP(int rankKey, int value) {
        setSPI(KEY_P + rankKey, value);
    }

    public int getCount(int rankKey) {
        return getSPI(KEY_COUNT + rankKey);
    }

    public void setCount(int rankKey, int value) {
        setSPI(KEY_COUNT + rankKey, value);
    }

    public boolean isFavoriteImport() {
        return favoriteImport;
    }

    /**
     * Updates memory and preferences together under the lock, independent of save.
     */
    public void setFavoriteImport(boolean favoriteImport) {
        synchronized (lock) {
            this.favoriteImport = favoriteImport;
            SharedPreferences pref = context.getSharedPreferences("sbx_res_cfg",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("favoriteImport", favoriteImport);
            editor.apply();
        }
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Persists under "locale" straight away; the constructor does not reload it.
     */
    public void setLocale(String locale) {
        synchronized (lock) {
            this.locale = locale;
            SharedPreferences pref = context.getSharedPreferences("sbx_res_cfg",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("locale", locale);
            editor.apply();
        }
    }

    public boolean isTrace() {
        return trace;
    }

    /**
     * Not persisted: save has no "trace" key, so the value is lost when the process ends.
     */
    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    /**
     * Each of these helpers adds the "key_" prefix and parses the string default. A resource text
     * that fails to parse, or a stored value of another type, throws into loadSettings' catch,
     * which deletes the file and retries.
     */
    private static float getFloat(SharedPreferences sharedPreferences, String key,
            String defaultValue) {
        return sharedPreferences.getFloat("key_" + key, Float.parseFloat(defaultValue));
    }

    private static int getInt(SharedPreferences sharedPreferences, String key, String defaultValue) {
        return sharedPreferences.getInt("key_" + key, Integer.parseInt(defaultValue));
    }

    private static boolean getBoolean(SharedPreferences sharedPreferences, String key,
            String defaultValue) {
        return sharedPreferences.getBoolean("key_" + key, Boolean.parseBoolean(defaultValue));
    }

    /**
     * Starts with retry 1, which allows one first try and one retry after the file is deleted.
     */
    public static void loadSettings(Context context) {
        loadSettings(context, 1);
    }

    /**
     * With retry 1, a failure deletes the file and calls again with 0; a second failure calls with
     * -1, which returns at once. Fields assigned before a failure keep their new values, and the
     * rest keep their previous ones.
     */
    public static void loadSettings(Context context, int retry) {
        if (retry < 0)
            return;

        SharedPreferences pref = null;
        try {
            // Failing to open the file takes the same path as a failing read: delete the XML and
            // recurse with one retry fewer.
            pref = context.getSharedPreferences("sbx_res_cfg_static", Context.MODE_PRIVATE);
        } catch (Throwable ex) {
            Log.i("ShoeBox_LGG", "Could not load resource," + ex.getMessage());
            // Delete broken sharepref
            File broke = new File(new File(context.getApplicationInfo().dataDir, "shared_prefs"),
                    "sbx_res_cfg_static.xml");
            broke.delete();
            loadSettings(context, retry - 1);
            return;
        }

        try {
            // Reads "mc" from the instance file, not the static file, so metaCode is refreshed
            // even when loadSettings is called on its own.
            metaCode = context.getSharedPreferences("sbx_res_cfg", Context.MODE_PRIVATE).getInt(
                    "mc", 0);
            // Read directly because the default is the current field value, not a resource string.
            SERVER_URI = pref.getString("key_server_uri", SERVER_URI);

            // The helper takes a string default, so the current boolean is turned into text and
            // parsed back.
            SERVER_3G = getBoolean(pref, "server_3g", "" + SERVER_3G);

            HIGHLIGHT_THRESHOLD_F = getFloat(pref, "highlight_threshold_f",
                    context.getString(R.string.default_highlight_threshold_f));
            BACKGROUND_COMPUTE_MIN_ELAPSED_MINUTE = getInt(pref,
                    "background_compute_min_elapsed_minute",
                    context.getString(R.string.default_background_compute_min_elapsed_minute));
            ZERO_RECOMMEND_FROM_ALBUM_FAVORITE_MIN = getInt(pref,
                    "zero_recommend_from_album_favorite_min", context
                            .getString(R.string.default_zero_recommend_from_album_favorite_min));
            GROUP_SIMILARITY_DISTANCE_F = getFloat(pref, "group_similarity_distance_f",
                    context.getString(R.string.default_group_similarity_distance_f));
            ACCU_DEBUG = getBoolean(pref, "accu_debug",
                    context.getString(R.string.default_accu_debug));
            ACCU_HOME_AS_DEFAULT = getBoolean(pref, "accu_home_as_default",
                    context.getString(R.string.default_accu_home_as_default));
            ACCU_SECOND_HOME_ENABLED = getBoolean(pref, "accu_second_home_enabled",
                    context.getString(R.string.default_accu_second_home_enabled));
            ACCU_SECOND_HOME_RATIO = getFloat(pref, "accu_second_home_ratio",
                    context.getString(R.string.default_accu_second_home_ratio));
            ACCU_DCIM_ONLY = getBoolean(pref, "accu_dcim_only",
                    context.getString(R.string.default_accu_dcim_only));

            FREAK_DISTANCE_DEBUG = getBoolean(pref, "freak_distance_debug",
                    context.getString(R.string.default_freak_distance_debug));
            FREAK_DESCRIPTOR_DEBUG = getBoolean(pref, "freak_descriptor_debug",
                    context.getString(R.string.default_freak_descriptor_debug));
            FREAK_SAMPLE_SIZE = getInt(pref, "freak_sample_size",
                    context.getString(R.string.default_freak_sample_size));
            FREAK_CASCADE_THRESHOLD = getInt(pref, "freak_cascade_threshold",
                    context.getString(R.string.default_freak_cascade_threshold));
            FREAK_MATCH_SCALE = getFloat(pref, "freak_match_scale",
                    context.getString(R.string.default_freak_match_scale));
            FREAK_MATCH_THRESHOLD = getInt(pref, "freak_match_threshold",
                    context.getString(R.string.default_freak_match_threshold));
            FREAK_MATCH_THRESHOLD_2 = getInt(pref, "freak_match_threshold_2",
                    context.getString(R.string.default_freak_match_threshold_2));
            FREAK_LOW_CORNER_THRESHOLD = getInt(pref, "freak_low_corner_threshold",
                    context.getString(R.string.default_freak_low_corner_threshold));
            FAST_CORNER_THRESHOLD = getInt(pref, "fast_corner_threshold",
                    context.getString(R.string.default_fast_corner_threshold));
            FAST_CORNER_SIZE = getInt(pref, "fast_corner_size",
                    context.getString(R.string.default_fast_corner_size));
            FAST_MAX_CORNER_COUNT = getInt(pref, "fast_max_corner_count",
                    context.getString(R.string.default_fast_max_corner_count));

            SYNC_FAVORITE_BIT = getBoolean(pref, "sync_favorite_bit",
                    context.getString(R.string.default_sync_favorite_bit));

            // Forced off on every load, whatever the preferences hold.
            OUTPUT_VDUMP = false;

            LIVE_EVENT_MINIMUM_DISTANCE_F = getFloat(pref, "live_event_minimum_distance_f",
                    context.getString(R.string.default_live_event_minimum_distance_f));

            REJECT_SMALL_EVENT_SIZE = getInt(pref, "reject_small_event_size",
                    context.getString(R.string.default_reject_small_event_size));
            REJECT_HIGHLIGHT_COUNT = getInt(pref, "reject_highlight_count",
                    context.getString(R.string.default_reject_highlight_count));
            REJECT_SMALL_DURATION_SECOND = getInt(pref, "reject_small_duration_second",
                    context.getString(R.string.default_reject_small_duration_second));
            REJECT_THRESHOLD_F = getFloat(pref, "reject_threshold_f",
                    context.getString(R.string.default_reject_threshold_f));
            REJECT_THRESHOLD_PERCENT_F = getFloat(pref, "reject_threshold_percent_f",
                    context.getString(R.string.default_reject_threshold_percent_f));
            // Reads the full key directly with the parsed resource default, which gives the same
            // result as the getBoolean helper.
            REJECT_THRESHOLD_PERCENT_ENABLED = pref.getBoolean("key_reject_threshold_percent_enabled",
                    Boolean.parseBoolean(context.getString(R.string.default_reject_threshold_percent_enabled)));
            REJECT_TODAY_EVENT =
                pref.getBoolean("key_reject_today_event", Boolean.parseBoolean(context
                        .getString(R.string.default_reject_today_event)));
            REJECT_THRESHOLD_MIN_EVENT_TARGET = getInt(pref, "reject_threshold_min_event_target",
                    context.getString(R.string.default_reject_threshold_min_event_target));

            PURE_AVERAGE = pref.getBoolean("key_pure_average",
                    Boolean.parseBoolean(context.getString(R.string.default_pure_average)));
            // Read directly under "key_eval_minimum_age_days"; its resource name ends in "_day"
            // without the "s".
            EVAL_MINIMUM_AGE_DAYS = pref.getInt("key_eval_minimum_age_days",
                    Integer.parseInt(context.getString(R.string.default_eval_minimum_age_day)));

            RANK_DYNAMIC = getBoolean(pref, "rank_dynamic",
                    context.getString(R.string.default_rank_dynamic));
            RANK_DYNAMIC_TOP_VIEW_P = getFloat(pref, "rank_dynamic_top_view_p",
                    context.getString(R.string.default_rank_dynamic_top_view_p));
            RANK_DYNAMIC_TOP_ZOOM_P = getFloat(pref, "rank_dynamic_top_zoom_p",
                    context.getString(R.string.default_rank_dynamic_top_zoom_p));
            RANK_DYNAMIC_TOP_SHARE_P = getFloat(pref, "rank_dynamic_top_share_p",
                    context.getString(R.string.default_rank_dynamic_top_share_p));
            RANK_DYNAMIC_TOP_VIEW_DURATION_P = getFloat(pref, "rank_dynamic_top_view_duration_p",
                    context.getString(R.string.default_rank_dynamic_top_view_duration_p));
            RANK_DYNAMIC_TOP_EDITED_P = getFloat(pref, "rank_dynamic_top_edited_p",
                    context.getString(R.string.default_rank_dynamic_top_edited_p));
            RANK_DYNAMIC_TOP_VIDEO_PLAY_P = getFloat(pref, "rank_dynamic_top_video_play_p",
                    context.getString(R.string.default_rank_dynamic_top_video_play_p));

            RANK_FAVORITE_W = getInt(pref, "rank_favorite_w",
                    context.getString(R.string.default_rank_favorite_w));
            RANK_VIEW_COUNT_W = getInt(pref, "rank_view_count_w",
                    context.getString(R.string.default_rank_view_count_w));
            RANK_ZOOM_COUNT_W = getInt(pref, "rank_zoom_count_w",
                    context.getString(R.string.default_rank_zoom_count_w));
            RANK_SHARE_COUNT_W = getInt(pref, "rank_share_count_w",
                    context.getString(R.string.default_rank_share_count_w));
            RANK_EDITED_W = getInt(pref, "rank_edited_w",
                    context.getString(R.string.default_rank_edited_w));
            RANK_VIEW_DURATION_W = getInt(pref, "rank_view_duration_w",
                    context.getString(R.string.default_rank_view_duration_w));
            RANK_VIDEO_PLAY_COUNT_W = getInt(pref, "rank_video_play_count_w",
                    context.getString(R.string.default_rank_video_play_count_w));

            RANK_CORNER_COUNT_W = getInt(pref, "rank_corner_count_w",
                    context.getString(R.string.default_rank_corner_count_w));
            RANK_CORNER_RATIO = getFloat(pref, "rank_corner_ratio",
                    context.getString(R.string.default_rank_corner_ratio));
            RANK_SCENE_TYPE_W = getInt(pref, "rank_scene_type_w",
                    context.getString(R.string.default_rank_scene_type_w));
            RANK_SCENE_TYPE_SCENERY = getFloat(pref, "rank_scene_type_scenery",
                    context.getString(R.string.default_rank_scene_type_scenery));
            RANK_SCENE_TYPE_MACRO = getFloat(pref, "rank_scene_type_macro",
                    context.getString(R.string.default_rank_scene_type_macro));
            RANK_SCENE_TYPE_NIGHT = getFloat(pref, "rank_scene_type_night",
                    context.getString(R.string.default_rank_scene_type_night));
            RANK_SCENE_TYPE_TEXT = getFloat(pref, "rank_scene_type_text",
                    context.getString(R.string.default_rank_scene_type_text));
            RANK_SCENE_TYPE_BACKLIGHT = getFloat(pref, "rank_scene_type_backlight",
                    context.getString(R.string.default_rank_scene_type_backlight));

            RANK_FACE_COUNT_W = getInt(pref, "rank_face_count_w",
                    context.getString(R.string.default_rank_face_count_w));
            RANK_FACE_COUNT_HASFACE = getFloat(pref, "rank_face_count_hasface",
                    context.getString(R.string.default_rank_face_count_hasface));
            RANK_FACE_COUNT_PERFACE = getFloat(pref, "rank_face_count_perface",
                    context.getString(R.string.default_rank_face_count_perface));

            RANK_COLOR_W = getInt(pref, "rank_color_w",
                    context.getString(R.string.default_rank_color_w));
            RANK_COLOR_BADLIGHT = getFloat(pref, "rank_color_badlight",
                    context.getString(R.string.default_rank_color_badlight));
            RANK_COLOR_HASCOLOR = getFloat(pref, "rank_color_hascolor",
                    context.getString(R.string.default_rank_color_hascolor));

            RANK_MEDIA_TYPE_W = getInt(pref, "rank_media_type_w",
                    context.getString(R.string.default_rank_media_type_w));
            RANK_MEDIA_TYPE_PICTURE = getFloat(pref, "rank_media_type_picture",
                    context.getString(R.string.default_rank_media_type_picture));
            RANK_MEDIA_TYPE_BURST = getFloat(pref, "rank_media_type_burst",
                    context.getString(R.string.default_rank_media_type_burst));
            RANK_MEDIA_TYPE_GIF = getFloat(pref, "rank_media_type_gif",
                    context.getString(R.string.default_rank_media_type_gif));
            RANK_MEDIA_TYPE_SLOW_MOTION = getFloat(pref, "rank_media_type_slow_motion",
                    context.getString(R.string.default_rank_media_type_slow_motion));
            RANK_MEDIA_TYPE_VIDEO = getFloat(pref, "rank_media_type_video",
                    context.getString(R.string.default_rank_media_type_video));
            RANK_MEDIA_TYPE_PANORAMA_PLUS = getFloat(pref, "rank_media_type_panorama_plus",
                    context.getString(R.string.default_rank_media_type_panorama_plus));
            RANK_MEDIA_TYPE_ZOE = getFloat(pref, "rank_media_type_zoe",
                    context.getString(R.string.default_rank_media_type_zoe));

            PRISM_ALL_AT_ONCE = pref.getBoolean("key_prism_all_at_once",
                    Boolean.parseBoolean(context.getString(R.string.default_prism_all_at_once)));
            // The key has no "prism" prefix: it becomes "key_day_start_shift_hour_of_day".
            PRISM_DAY_START_SHIFT_HOUR_OF_DAY = getInt(pref, "day_start_shift_hour_of_day",
                    context.getString(R.string.default_day_start_shift_hour_of_day));
            // Likewise read as "key_expiration_day".
            PRISM_EXPIRATION_DAY = getInt(pref, "expiration_day",
                    context.getString(R.string.default_expiration_day));

            RECALL_ANNIVERSARY = pref.getBoolean("key_recall_anniversary",
                    Boolean.parseBoolean(context.getString(R.string.default_recall_anniversary)));
            RECALL_ANNIVERSARY_6M = pref.getBoolean("key_recall_anniversary_6m",
                    Boolean.parseBoolean(context.getString(R.string.default_recall_anniversary_6m)));
            RECALL_ANNIVERSARY_3M = pref.getBoolean("key_recall_anniversary_3m",
                    Boolean.parseBoolean(context.getString(R.string.default_recall_anniversary_3m)));
            // The preference key is spelled "key_recall_week_end".
            RECALL_WEEKEND = pref.getBoolean("key_recall_week_end",
                    Boolean.parseBoolean(context.getString(R.string.default_recall_week_end)));
            RECALL_DAY_TIME = pref.getBoolean("key_recall_daytime",
                    Boolean.parseBoolean(context.getString(R.string.default_recall_daytime)));
            // Read under "key_recall_recent_duration_day".
            RECENT_HISTORY_DAYS = getInt(pref, "recall_recent_duration_day", context
                    .getString(R.string.default_recall_recent_duration_day));

            REJECT_POPULAR_LOCATION_COUNT = getInt(pref, "reject_popular_location_count", context
                    .getString(R.string.default_reject_popular_location_count));

            RECALL_LOCATION_CLOSE = pref.getBoolean("key_recall_location_close",
                    Boolean.parseBoolean(context.getString(R.string.default_recall_location_close)));
            // Read under "key_recall_location_close_distance_meter"; the 500 initializer only
            // holds before the first load.
            LOCATION_CLOSE_DISTANCE_METER = getInt(pref, "recall_location_close_distance_meter",
                    context.getString(R.string.default_recall_location_close_distance_meter));

            RECALL_LOCATION_FAR = pref.getBoolean("key_recall_location_far",
                    Boolean.parseBoolean(context.getString(R.string.default_recall_location_far)));
            // Read under "key_recall_location_far_distance_meter"; the 10000 initializer only
            // holds before the first load.
            LOCATION_FAR_DISTANCE_METER = getInt(pref, "recall_location_far_distance_meter",
                    context.getString(R.string.default_recall_location_far_distance_meter));

        } catch (Throwable ex) {
            // Any failure while reading, whether a parse error, a type mismatch or a missing
            // resource, lands here and runs the same delete-and-retry as the open failure above.
            Log.e("ShoeBox_LGG", "loadSettings error", ex);
            // Delete broken sharepref
            File broke = new File(new File(context.getApplicationInfo().dataDir, "shared_prefs"),
                    "sbx_res_cfg_static.xml");
            broke.delete();
            loadSettings(context, retry - 1);
            return;
        }

        // Reached only after a read with no failure; a load that gives up after its retries logs
        // nothing here.
        if (DEBUG) {
            Log.i("ShoeBox_LGG", "Load configuration :" + "\nHIGHLIGHT_THRESHOLD_F=" + HIGHLIGHT_THRESHOLD_F
                    + "\nREJECT_SMALL_EVENT_SIZE=" + REJECT_SMALL_EVENT_SIZE
                    + "\nREJECT_SMALL_DURATION_SECOND=" + REJECT_SMALL_DURATION_SECOND
                    + "\nREJECT_THRESHOLD_F=" + REJECT_THRESHOLD_F + "\nREJECT_THRESHOLD_PERCENT_F="
                    + REJECT_THRESHOLD_PERCENT_F + "\nREJECT_THRESHOLD_PERCENT_ENABLED="
                    + REJECT_THRESHOLD_PERCENT_ENABLED + "\nREJECT_THRESHOLD_MIN_EVENT_TARGET="
                    + REJECT_THRESHOLD_MIN_EVENT_TARGET + "\nPURE_AVERAGE=" + PURE_AVERAGE
                    + "\nEVAL_MINIMUM_AGE_DAYS=" + EVAL_MINIMUM_AGE_DAYS
                    + "\nPRISM_ALL_AT_ONCE=" + PRISM_ALL_AT_ONCE
                    + "\nPRISM_DAY_START_SHIFT_HOUR_OF_DAY=" + PRISM_DAY_START_SHIFT_HOUR_OF_DAY
                    + "\nPRISM_EXPIRATION_DAY=" + PRISM_EXPIRATION_DAY
                    + "\nRECALL_ANNIVERSARY=" + RECALL_ANNIVERSARY
                    + "\nRECALL_ANNIVERSARY_6M=" + RECALL_ANNIVERSARY_6M
                    + "\nRECALL_ANNIVERSARY_3M=" + RECALL_ANNIVERSARY_3M
                    + "\nRECALL_WEEKEND=" + RECALL_WEEKEND
                    + "\nRECALL_DAY_TIME=" + RECALL_DAY_TIME
                    + "\nRECENT_HISTORY_DAYS=" + RECENT_HISTORY_DAYS
                    + "\nREJECT_POPULAR_LOCATION_COUNT=" + REJECT_POPULAR_LOCATION_COUNT
                    + "\nRECALL_LOCATION_CLOSE=" + RECALL_LOCATION_CLOSE
                    + "\nLOCATION_CLOSE_DISTANCE_METER=" + LOCATION_CLOSE_DISTANCE_METER
                    + "\nRECALL_LOCATION_FAR=" + RECALL_LOCATION_FAR
                    + "\nLOCATION_FAR_DISTANCE_METER=" + LOCATION_FAR_DISTANCE_METER);
        }
    }

    /**
     * This accessor and the five below change memory only; values reach preferences on the next
     * save.
     */
    public long getImport_time() {
        return import_time;
    }

    public void setImport_time(long import_time) {
        this.import_time = import_time;
    }

    public long getBg_process() {
        return bg_process;
    }

    public void setBg_process(long bg_process) {
        this.bg_process = bg_process;
    }

    public long getLastRun_GroupOffsetTask() {
        return mLastRun_GroupOffsetTask;
    }

    public void setLastRun_GroupOffsetTask(long lastRun_GroupOffsetTask) {
        this.mLastRun_GroupOffsetTask = lastRun_GroupOffsetTask;
    }

    /**
     * Absent keys read as 1, not 0. For example, getCount(3) before any setCount returns 1.
     */
    public int getSPI(int key) {
        return pSpi.get(key, 1);
    }

    /**
     * Changes memory only; save writes the array back under "pSpi".
     */
    public void setSPI(int key, int value) {
        pSpi.put(key, value);
    }
}
