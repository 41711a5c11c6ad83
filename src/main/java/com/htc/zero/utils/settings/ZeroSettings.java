package com.htc.zero.utils.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.zero.app.AppValues;

public class ZeroSettings {

    private static ZeroSettings instance = null;
    private SharedPreferences mSharePref;
    private static String MY_PROFILE = "MY_PROFILE";
    private static String MY_PROFILE_LASTNAME = "MY_PROFILE_LASTNAME";
    private static String MY_PROFILE_FIRSTNAME = "MY_PROFILE_FIRSTNAME";
    private static String MY_PROFILE_PICTURE = "MY_PROFILE_PICTURE";
    /**
     * Read once at class load and returned whenever SERVER_URI has never been stored.
     */
    private static final String DEFAULT_URI = AppValues.mServerUri;
    private Context mContext;
    
    public static ZeroSettings getInstance(Context context) {
        // Not synchronized. The first caller's context picks the preferences file, and contexts
        // passed later are ignored.
        if ( instance == null){
            instance = new ZeroSettings(context);
        }
        return instance;
    }
    
    private ZeroSettings() {
    }

    private ZeroSettings(Context context) {
        mSharePref = context
                .getSharedPreferences("com.htc.csshare_preferences", Context.MODE_PRIVATE);
        mContext = context.getApplicationContext();
    }
    
    public String getServerUri() {
        return mSharePref.getString("SERVER_URI", DEFAULT_URI);
    }
    
    public void setServerUri(String uri) {
        SharedPreferences.Editor prefEditor = mSharePref.edit();
        prefEditor.putString("SERVER_URI", uri);
        // apply() updates memory at once and writes to disk in the background, so getServerUri
        // sees the new value right away.
        prefEditor.apply();
    }

    public String getAccountId() {
        // Returns "" when no account id has been stored.
        return (mSharePref.getString("CURRENT_ACCOUNT_ID", ""));
    }

    public void setVersionCode(int versionCode) {
        SharedPreferences.Editor prefEditor = mSharePref.edit();
        prefEditor.putInt("version_code", versionCode);
        prefEditor.apply();
    }
    
    public void setVersionName(String versionName) {
        SharedPreferences.Editor prefEditor = mSharePref.edit();
        prefEditor.putString("version_name", versionName);
        prefEditor.apply();
    }
}
