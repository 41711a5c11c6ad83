/*
 * Reads and writes app settings and user profile values in one private SharedPreferences file,
 * through a lazily created singleton. Each preference getter returns a fixed default when its key
 * is absent: an empty string for text, 0 for numbers and false for flags. The exceptions are the
 * intro flag, which defaults to true, and the server URI, which defaults to the AppValues server
 * URI. Each setter uses apply(), so later getters see the new value at once while the disk write
 * happens in the background.
 */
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
    private static final String DEFAULT_URI = AppValues.mServerUri;
    private Context mContext;
    
    /**
     * The first caller's context opens the preferences file; later calls reuse that instance and
     * ignore their argument.
     */
    public static ZeroSettings getInstance(Context context) {
        if ( instance == null){
            instance = new ZeroSettings(context);
        }
        return instance;
    }
    
    private ZeroSettings() {
    }

    /**
     * Opens the file with MODE_PRIVATE under a fixed name; mContext keeps the application context,
     * which is later used for file paths.
     */
    private ZeroSettings(Context context) {
        mSharePref = context
                .getSharedPreferences("com.htc.csshare_preferences", Context.MODE_PRIVATE);
        mContext = context.getApplicationContext();
    }
    
    /**
     * Falls back to AppValues.mServerUri until setServerUri stores a value.
     */
    public String getServerUri() {
        return mSharePref.getString("SERVER_URI", DEFAULT_URI);
    }
    
    public void setServerUri(String uri) {
        SharedPreferences.Editor prefEditor = mSharePref.edit();
        prefEditor.putString("SERVER_URI", uri);
        prefEditor.apply();
    }

    public String getAccountId() {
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

    public void setAccountId(String accountId) {
        mSharePref.edit().putString("CURRENT_ACCOUNT_ID", accountId).apply();
    }

    /**
     * The profile id is the account id the profile was stored under.
     */
    public String getMyProfileId() {
        // Reads the same CURRENT_ACCOUNT_ID key, so changing the account id also changes the
        // profile id.
        return getAccountId();
    }

    public int getVersionCode() {
        return mSharePref.getInt("version_code", 0);
    }

    public String getVersionName() {
        return mSharePref.getString("version_name", "");
    }

    public String getMyProfile() {
        return mSharePref.getString(MY_PROFILE, "");
    }

    public void setMyProfile(String value) {
        mSharePref.edit().putString(MY_PROFILE, value).apply();
    }

    public String getMyProfileFirstName() {
        return mSharePref.getString(MY_PROFILE_FIRSTNAME, "");
    }

    public void setMyProfileFirstName(String value) {
        mSharePref.edit().putString(MY_PROFILE_FIRSTNAME, value).apply();
    }

    public String getMyProfileLastName() {
        return mSharePref.getString(MY_PROFILE_LASTNAME, "");
    }

    public void setMyProfileLastName(String value) {
        mSharePref.edit().putString(MY_PROFILE_LASTNAME, value).apply();
    }

    public String getMyProfilePicture() {
        return mSharePref.getString(MY_PROFILE_PICTURE, "");
    }

    public void setMyProfilePicture(String value) {
        mSharePref.edit().putString(MY_PROFILE_PICTURE, value).apply();
    }

    public String getMyAvatarId() {
        return mSharePref.getString("MY_AVATAR_ID", "");
    }

    public void setMyAvatarId(String value) {
        mSharePref.edit().putString("MY_AVATAR_ID", value).apply();
    }

    /** Names of who commented on a share group, joined with ';'. */
    public String getCommenterList(String groupId) {
        // Each group has its own key; for example, group "g1" is stored under "COMMENTER_LIST_g1".
        // A group that was never set reads as an empty string.
        return mSharePref.getString("COMMENTER_LIST_" + groupId, "");
    }

    public void setCommenterList(String groupId, String value) {
        mSharePref.edit().putString("COMMENTER_LIST_" + groupId, value).apply();
    }

    public String getFollowRequest() {
        // The follow values are opaque strings, stored and returned exactly as given.
        return mSharePref.getString("PENDING_FOLLOW_REQUEST", "");
    }

    public void setFollowRequest(String value) {
        mSharePref.edit().putString("PENDING_FOLLOW_REQUEST", value).apply();
    }

    public String getFollowRequestGranted() {
        return mSharePref.getString("PENDING_FOLLOW_REQUEST_GRANTED", "");
    }

    public void setFollowRequestGranted(String value) {
        mSharePref.edit().putString("PENDING_FOLLOW_REQUEST_GRANTED", value).apply();
    }

    public String getFollowing() {
        return mSharePref.getString("PENDING_FOLLOWING", "");
    }

    public void setFollowing(String value) {
        mSharePref.edit().putString("PENDING_FOLLOWING", value).apply();
    }

    public String getGoogleClientId() {
        return mSharePref.getString("GOOGLE_CLIENT_ID", "");
    }

    public void setGoogleClientId(String value) {
        mSharePref.edit().putString("GOOGLE_CLIENT_ID", value).apply();
    }

    public String getFacebookToken() {
        return mSharePref.getString("FACEBOOK_TOKEN", "");
    }

    public void setFacebookToken(String value) {
        mSharePref.edit().putString("FACEBOOK_TOKEN", value).apply();
    }

    public String getSelectedContactData() {
        return mSharePref.getString("SELECTED_CONTACT_DATA", "");
    }

    public void setSelectedContactData(String value) {
        mSharePref.edit().putString("SELECTED_CONTACT_DATA", value).apply();
    }

    /**
     * The local copy of my profile picture.
     */
    public String getMyPictureFilePath() {
        // Builds a path in the app's internal files directory; it does not check whether the file
        // exists.
        return new java.io.File(mContext.getFilesDir(), "user_pic.png").getPath();
    }

    public int getStorageType() {
        return mSharePref.getInt("STORAGE_TYPE", 0);
    }

    public void setStorageType(int type) {
        mSharePref.edit().putInt("STORAGE_TYPE", type).apply();
    }

    public boolean isResetAccount() {
        // Paired with the separate integer status below; the two keys are read and written
        // independently.
        return mSharePref.getBoolean("RESET_ACCOUNT", false);
    }

    public void setResetAccount(boolean reset) {
        mSharePref.edit().putBoolean("RESET_ACCOUNT", reset).apply();
    }

    public int getResetAccountStatus() {
        return mSharePref.getInt("RESET_ACCOUNT_STATUS", 0);
    }

    public void setResetAccountStatus(int status) {
        mSharePref.edit().putInt("RESET_ACCOUNT_STATUS", status).apply();
    }

    public boolean isShowIntro() {
        // Defaults to true, so the intro shows until setShowIntro(false) has been stored.
        return mSharePref.getBoolean("SHOW_INTRO", true);
    }

    public void setShowIntro(boolean show) {
        mSharePref.edit().putBoolean("SHOW_INTRO", show).apply();
    }

    /**
     * Test mode logs the server requests and responses in full.
     */
    public boolean getTest() {
        // Defaults to false when the key was never written.
        return mSharePref.getBoolean("TEST", false);
    }
}
