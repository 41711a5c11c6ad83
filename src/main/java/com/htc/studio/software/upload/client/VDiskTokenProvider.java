/*
 * Provides tokens from shared preferences and a separate token activity. The constructor loads the
 * saved token and account. The activity-based newToken calls start that activity with a messenger,
 * and its handler later stores the result and reports to the remembered listener. The
 * listener-only newToken never starts the activity: it answers at once from the cached token and
 * asks for a silent failure when there is none.
 */
package com.htc.studio.software.upload.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Messenger;

import com.htc.studio.software.upload.LogUtil;

public class VDiskTokenProvider implements TokenProvider {
    private Messenger mMessenger;
    private SharedPreferences settings;

    TokenManager$Listener listener;
    /**
     * Only invalidateToken clears this flag, and only a successful handler reply sets it again.
     * isValid ignores the flag and checks only the token.
     */
    boolean mIsValid = true;
    // empty means invalid.
    String mToken = "";
    String mEmail = "";

    public VDiskTokenProvider(Context context) {
        settings = context.getSharedPreferences(
                "com.htc.studio.software.upload.service.pref", 0);
        mToken = settings.getString(
                "token-string", "");
        mEmail = settings.getString(
                "account-string", "");
        mMessenger = new Messenger(new VDiskTokenProvider$TokenProviderHander(this));
    }

    public boolean hasAccount() {
        return !getAccount().equals("");
    }

    /**
     * Preferences are read again on each call, so an account saved by setEmail is seen here. An
     * unset account gives an empty string, which makes hasAccount false.
     */
    public String getAccount() {
        mEmail = settings.getString(
                "account-string", "");
        return mEmail;
    }

    public void newToken(TokenManager$Listener listener, Activity client) {
        LogUtil.inform("Start activity to ask token");
        this.listener = listener;
        // The messenger travels as an intent extra, and the TOKEN_UPDATE_SUCCESS and
        // TOKEN_UPDATE_FAILED replies handled by VDiskTokenProvider$TokenProviderHander come back
        // through it. FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start it.
        Intent intent = new Intent("com.htc.studio.software.upload.service.VDISK_TOKEN");
        intent.putExtra("token-messenger", mMessenger);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        client.startActivity(intent);
    }

    public void newToken(TokenManager$Listener listener, Context client) {
        LogUtil.inform("Start activity to ask token");
        this.listener = listener;
        Intent intent = new Intent("com.htc.studio.software.upload.service.VDISK_TOKEN");
        intent.putExtra("token-messenger", mMessenger);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        client.startActivity(intent);
    }

    public void newServerToken(TokenManager$Listener listener, Context client, String code) {
    }

    public void newToken(TokenManager$Listener listener) {
        if (mIsValid && !mToken.equals("")) {
            listener.onTokenUpdate(mToken);
        } else {
            listener.onTokenFailed(true);
        }
    }

    /**
     * After this call, the listener-only newToken reports a failure and isValid returns false
     * until the activity supplies a new token.
     */
    public void invalidateToken() {
        // no token means it will really invalid.
        mIsValid = false;
        mToken = "";
    }

    public String getToken() {
        return mToken;
    }

    public boolean isValid() {
        return !mToken.equals("");
    }

    public int type() {
        return 4;
    }

    public void setEmail(String email) {
        mEmail = email;

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("account-string", mEmail);
        // commit writes synchronously, so it blocks the calling thread, which is the main thread
        // when the handler calls setEmail.
        editor.commit();
    }
}
