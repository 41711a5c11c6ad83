/*
 * Keeps string values such as the last semi-video path in a private SharedPreferences file.
 * setPath writes synchronously with commit, and getPath returns null when the key has never been
 * written.
 */
package com.htc.trimslow.database;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
    private static String FILENAME = "video_editor";
    public static String LAST_SEMIVIDEO_PATH = "last_semivideo_path";

    /**
     * Write to SharedPreferences
     */
    public static void setPath(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit blocks until the write finishes. Its success flag is ignored.
        editor.commit();
    }

    /**
     * Read from SharedPreferences
     */
    public static String getPath(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

}
