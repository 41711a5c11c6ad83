/*
 * Supplies the base server URI for uploads. It is read from a private shared-preferences file once
 * initBaseUriPreferenceIfNeed has opened it, and the built-in default is used until then or when
 * no value is stored.
 */
package com.htc.studio.software.upload.htcstorage;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseUriHelper {

    private static final String FILE_NAME = "com.htc.csshare_preferences";
    private static final String SERVER_URI = "SERVER_URI";
    private static final String DEFAULT_URI = "https://upload.example/";
    
    private static SharedPreferences mSharePref;
    
    /**
     * Opens the preferences only on the first call; later calls keep that instance and ignore the
     * Context they pass.
     */
    public static synchronized void initBaseUriPreferenceIfNeed(Context context) {
        if (mSharePref == null) {
            mSharePref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }
    
    public static synchronized String getHtcShareBaseUri() {
        String result = DEFAULT_URI;
        if (mSharePref != null) {
            result = mSharePref.getString(SERVER_URI, DEFAULT_URI);
        }
        // Adds a missing trailing slash so callers can append a path directly: a stored value
        // ending in api becomes one ending in api/.
        if (!result.endsWith("/")) {
            result = result + "/";
        }
        return result;
    }
}
