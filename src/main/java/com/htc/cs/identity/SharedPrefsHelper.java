/*
 * Wraps a private SharedPreferences file and an optional legacy file so that callers see a single
 * set of keys. Reads check the new file first. On a miss they take the value from the legacy file
 * and copy it across, so each key migrates the first time it is read. Writes go only to the new
 * file. Clear and remove act on both files, so deleted values cannot come back through migration.
 */
package com.htc.cs.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.htc.cs.logging.Logger;

public class SharedPrefsHelper {
    private Logger mLogger = Logger.getLogger(this);

    private SharedPreferences mPrefs;
    /**
     * Null when no legacy name was given; every use checks for null first.
     */
    private SharedPreferences mLegacyPrefs;

    /**
     * @param legacyPrefName Optional legacy preferences file. Values found only there
     * are copied into the new prefs on the first get.
     */
    public SharedPrefsHelper(Context context, String prefName, String legacyPrefName) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        if (TextUtils.isEmpty(prefName)) {
            throw new IllegalArgumentException("'prefName' is null or empty.");
        }
        mPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(legacyPrefName)) {
            mLegacyPrefs = context.getSharedPreferences(legacyPrefName, Context.MODE_PRIVATE);
        }
    }

    public SharedPrefsHelper(Context context, String prefName) {
        this(context, prefName,  null);
    }

    public void clear() {
        // apply makes the change visible in memory at once but writes it to disk asynchronously.
        mPrefs.edit().clear().apply();

        if (null != mLegacyPrefs) {
           mLegacyPrefs.edit().clear().apply();
        }
    }

    public void remove(String key) {
        // The key is removed from the legacy file as well; otherwise the next get would find the
        // old value there and migrate it back.
        mPrefs.edit().remove(key).apply();

        if (null != mLegacyPrefs) {
           mLegacyPrefs.edit().remove(key).apply();
        }
    }

    /**
     * For each of the following getters: Despite what the name suggests, this doesn't just read from the preferences. Because of the existence of a legacy prefs file, it also performs the initial migration.
     */
    public String getString(String key, String defaultValue) {
        if (mPrefs.contains(key)) {
            // A key in the new file wins even if the legacy file still holds a different value.
            defaultValue = mPrefs.getString(key, defaultValue);

        } else if (null != mLegacyPrefs && mLegacyPrefs.contains(key)) {
            defaultValue = mLegacyPrefs.getString(key, defaultValue);
            // Copying the value means later reads skip the legacy lookup; the legacy entry itself
            // is left in place.
            mPrefs.edit().putString(key, defaultValue).apply();
        }

        // If neither file has the key, the caller's default comes back unchanged, e.g.
        // getString("k", "x") returns "x", and nothing is written.
        mLogger.verboseS(key, ": ", defaultValue);
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (mPrefs.contains(key)) {
            defaultValue = mPrefs.getBoolean(key, defaultValue);

        } else if (null != mLegacyPrefs && mLegacyPrefs.contains(key)) {
            defaultValue = mLegacyPrefs.getBoolean(key, defaultValue);
            mPrefs.edit().putBoolean(key, defaultValue).apply();
        }

        mLogger.verboseS(key, ": ", defaultValue);
        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        if (mPrefs.contains(key)) {
            defaultValue = mPrefs.getLong(key, defaultValue);

        } else if (null != mLegacyPrefs && mLegacyPrefs.contains(key)) {
            defaultValue = mLegacyPrefs.getLong(key, defaultValue);
            mPrefs.edit().putLong(key, defaultValue).apply();
        }

        mLogger.verboseS(key, ": ", defaultValue);
        return defaultValue;
    }

	public void putString(String key, String value) {
        // Puts never touch the legacy file; because the new file is read first, a put hides any
        // legacy value for that key.
        mPrefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }
}
