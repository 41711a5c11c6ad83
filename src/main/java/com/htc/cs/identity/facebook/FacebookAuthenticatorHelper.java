/*
 * Wraps the system AccountManager and PackageManager for Facebook-related lookups, and creates the
 * app's own account after a Facebook-based sign-in. The lookups query accounts of the Facebook
 * type, whether the Facebook client package is installed and enabled, and the Facebook app id in
 * the application meta-data. addAccount validates its arguments and refuses to create a second
 * account of type com.htc.cs. It then adds the account and stores profile fields as user data,
 * tagged with the Facebook sub-type and uid. Finally it stores the auth token under the "default"
 * type that FacebookAccountAuthenticationHandler serves.
 */
package com.htc.cs.identity.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.cs.comm.app.ApplicationInfoHelper;
import com.htc.cs.identity.AccountHelper;
import com.htc.cs.identity.userdata.UserDataHelper;

import java.util.UUID;

public class FacebookAuthenticatorHelper
    extends AccountHelper {

    private AccountManager mSystemAccountManager;

    public FacebookAuthenticatorHelper(Context context) {
        super(context);
        mSystemAccountManager = AccountManager.get(context);
    }

    public boolean facebookAccountExists() {
        Account[] accounts = mSystemAccountManager
            .getAccountsByType("com.facebook.auth.login");
        boolean exists = accounts.length > 0;
        mLogger.verbose(exists);
        return exists;
    }

    /**
     * If several Facebook accounts exist, the first one the system returns is used; with none,
     * null is returned.
     */
    public Account getFacebookAccount() {
        Account account = null;
        Account[] accounts = mSystemAccountManager
            .getAccountsByType("com.facebook.auth.login");
        if (accounts.length > 0) {
            account = accounts[0];
        }
        return account;
    }

    /**
     * Is Facebook client installed?
     * @return true if Facebook client installed.
     */
    public boolean isFacebookClientInstalled() {
        boolean installed = false;
        try {
            PackageManager packageMgr = mContext.getPackageManager();
            // Only the absence of an exception matters: a missing package throws
            // NameNotFoundException and skips the assignment below.
            packageMgr.getPackageInfo("com.facebook.katana", 0);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException exc) {
            // Ignore
        }
        mLogger.verbose(installed);
        return installed;
    }

    /**
     * Is Facebook client enabled?
     * @return true if Facebook client enabled.
     */
    public boolean isFacebookClientEnabled() {
        boolean enabled = false;
        try {
            PackageManager packageMgr = mContext.getPackageManager();
            int state = packageMgr.getApplicationEnabledSetting(
                "com.facebook.katana");
            // DEFAULT counts as enabled because the package then keeps its manifest setting;
            // disabled states, and an unknown package (IllegalArgumentException), give false.
            enabled = (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        }
        catch (IllegalArgumentException exc) {
            // Ignore.
        }
        mLogger.verbose(enabled);
        return enabled;
    }

    /**
     * Get Facebook app id.
     * @return The Facebook app id, null if no specific meta-data exists.
     */
    public String getFacebookAppId() {
        String appId = null;
        Bundle appMetadata = ApplicationInfoHelper.get(mContext).getApplicationMetaData();
        if (appMetadata != null) {
            appId = appMetadata.getString("com.facebook.sdk.ApplicationId");
        }
        // Only logs; a null or empty id is still returned, so callers must check it.
        if (TextUtils.isEmpty(appId)) {
            mLogger.error("Invalid Facebook app ID. Have you declared mata-data 'com.facebook.sdk.ApplicationId in AndroidManifest.xml?");
        }
        mLogger.verboseS(appId);
        return appId;
    }


    public Account addAccount(String name, String authToken, UUID accntId
        , boolean isEmailVerified, String countryCode, UUID regionId, String serverUri, String fbUid) {
        mLogger.verbose();

        // Checked before the arguments, so an existing account from the inherited getAccount is
        // refused even when every argument is valid; fbUid is the only argument left unchecked.
        if (getAccount() != null) {
            throw new IllegalStateException("Only one HTC Account is allowed to store.");
        }
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("'accountName' is null or empty.");
        }
        if (TextUtils.isEmpty(authToken)) {
            throw new IllegalArgumentException("'authToken' is null or empty.");
        }
        if (TextUtils.isEmpty(serverUri)) {
            throw new IllegalArgumentException("'serverUri' is null or empty.");
        }
        if (TextUtils.isEmpty(countryCode)) {
            throw new IllegalArgumentException("'countryCode' is null or empty.");
        }
        if (regionId == null) {
            throw new IllegalArgumentException("'regionId' is null.");
        }
        if (accntId == null) {
            throw new IllegalArgumentException("'accountId' is null.");
        }

        Account accnt = new Account(name, "com.htc.cs");
        // Created with no password and no user data; all fields are written afterwards through
        // UserDataHelper.
        mAccntManager.addAccountExplicitly(accnt, null, null);
        UserDataHelper.reset();
        UserDataHelper helper = UserDataHelper.get(mContext, accnt);
        helper.setUserData("accountId", accntId.toString());
        helper.setUserData("serverUri", serverUri);
        helper.setUserData("isEmailVerified"
            , String.valueOf(isEmailVerified));
        helper.setUserData("countryCode", countryCode);
        helper.setUserData("regionId", regionId.toString());
        // Records the creation time in epoch milliseconds as a string.
        helper.setUserData("authTimestamp", String.valueOf(System
            .currentTimeMillis()));
        // FacebookAccountAuthenticationHandler reads this sub-type to decide whether it handles
        // the account.
        helper.setUserData("accountSubType"
            , "com.facebook.auth.login");
        helper.setUserData("facebookUid", fbUid);

        mLogger.debugS("Adding account: ", accnt, ", authTokenType: ", "default"
            , ", authToken: ", authToken, ", userData: ", helper.getBundle());
        // The token is stored last, under "default", which is the only token type getAuthToken
        // answers for.
        mAccntManager.setAuthToken(accnt, "default", authToken);
        mLogger.debug("Account added.");

        return accnt;
    }

}
