/*
 * Adds Google-specific account work to AuthenticatorHelper: checking Google Play services, finding
 * a device Google account by name, fetching its OAuth2 token, and creating the single stored
 * account linked to Google. getGoogleAccount scans device accounts of type "com.google", and both
 * googleAccountExists and getGoogleAuthToken build on it. addAccount marks the new account with
 * sub type "com.google", so GoogleAccountAuthenticationHandler routes it through the Google paths.
 * addAccount also stores the initial token under type "default".
 */
package com.htc.cs.identity.googleplus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.htc.cs.comm.account.SystemAuthenticatorHelper;
import com.htc.cs.identity.AuthenticatorHelper;
import com.htc.cs.identity.userdata.UserDataHelper;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthenticatorHelper extends AuthenticatorHelper {

    /**
     * Used here only to list device Google accounts; the stored account is handled through the
     * inherited mAccntManager.
     */
    private AccountManager mSystemAccountManager;

    public GoogleAuthenticatorHelper(Context context) {
        super(context);
        mSystemAccountManager = AccountManager.get(context);
    }

    /**
     * Returns true for success, update required, disabled, or status 12; any other status, such as
     * SERVICE_MISSING, gives false.
     */
    public boolean isGooglePlayServicesInstalled() {
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        boolean result = (statusCode == ConnectionResult.SUCCESS
                || statusCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || statusCode == ConnectionResult.SERVICE_DISABLED
                || statusCode == 12);
        mLogger.debug("statusCode=", statusCode, ", result=", result);
        return result;
    }

    /**
     * Returns the first case-sensitive name match, or null. A null emailAddress or a device with
     * no Google accounts also yields null, since equals(null) is false and an empty array skips
     * the loop.
     */
    public Account getGoogleAccount(String emailAddress) {
        Account[] googleAccounts = mSystemAccountManager
                .getAccountsByType("com.google");
        Account result = null;

        for (Account account : googleAccounts) {
            if (account.name.equals(emailAddress)) {
                result = account;
                break;
            }
        }

        return result;
    }

    public boolean googleAccountExists(String emailAddress) {
        boolean exists = (getGoogleAccount(emailAddress) != null);
        mLogger.verbose(exists);
        return exists;
    }

    /**
     * A missing account fails fast with IllegalStateException before any token request. With a
     * system authenticator the scope string adds stream, circles and Drive app-data access to the
     * profile and email scopes, matching the scopes PlusClientFragment asks for.
     * GoogleAuthUtil.getToken blocks on the network and must not run on the main thread.
     */
    public String getGoogleAuthToken(String emailAddress) throws GoogleAuthException, IOException {
        if (getGoogleAccount(emailAddress) == null) {
            throw new IllegalStateException("Google account with name '" + emailAddress
                    + "' does not exist.");
        }

        SystemAuthenticatorHelper systemAuthenticatorHelper = SystemAuthenticatorHelper.get(mContext);
        if (systemAuthenticatorHelper.isSystemAuthenticator()) {
            return GoogleAuthUtil.getToken(mContext, emailAddress,
                    "oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/plus.stream.read https://www.googleapis.com/auth/plus.stream.write https://www.googleapis.com/auth/plus.circles.read https://www.googleapis.com/auth/drive.appdata");
        } else {
            return GoogleAuthUtil.getToken(mContext, emailAddress,
                    "oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email");
        }
    }

    /**
     * Only one stored account may exist, so a second call throws before any argument is checked.
     * All string arguments must be non-empty and both UUIDs non-null. The account is added with no
     * password; booleans are stored as "true" or "false", and authTimestamp holds the creation
     * time in milliseconds. The token is saved under "default", the type that
     * GoogleAccountAuthenticationHandler later serves through the re-sign-in workflow.
     */
    public Account addAccount(String emailAddress, String uid, String authToken, UUID accountId,
            boolean isEmailVerified, String countryCode, UUID regionId, String serverUri,
            boolean autoBackup) {
        mLogger.verbose();

        if (getAccount() != null) {
            throw new IllegalStateException("Only one HTC Account is allowed to store.");
        }

        if (TextUtils.isEmpty(emailAddress)) {
            throw new IllegalArgumentException("'accountName' is null or empty.");
        }

        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("'uid' is null or empty.");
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

        if (accountId == null) {
            throw new IllegalArgumentException("'accountId' is null.");
        }

        Account account = new Account(emailAddress, "com.htc.cs");
        mAccntManager.addAccountExplicitly(account, null, null);

        UserDataHelper.reset();
        UserDataHelper userDataHelper = UserDataHelper.get(mContext, account);
        userDataHelper.setUserData("accountId", accountId.toString());
        userDataHelper.setUserData("googlePlusUid", uid);
        userDataHelper.setUserData("serverUri", serverUri);
        userDataHelper.setUserData("isEmailVerified",
                String.valueOf(isEmailVerified));
        userDataHelper.setUserData("countryCode", countryCode);
        userDataHelper.setUserData("regionId", regionId.toString());
        userDataHelper.setUserData("authTimestamp",
                String.valueOf(System.currentTimeMillis()));
        userDataHelper.setUserData("accountSubType",
                "com.google");
        userDataHelper.setUserData("autoBackup",
                String.valueOf(autoBackup));

        mLogger.debugS("Adding account: ", account, ", authTokenType: ",
                "default", ", authToken: ", authToken,
                ", userData: ", userDataHelper.getBundle());
        mAccntManager.setAuthToken(account, "default", authToken);
        mLogger.debug("Account added.");

        return account;
    }

    /**
     * Invalidates the given token in the account manager's cache for account type "com.google", so
     * a later request fetches a fresh one.
     */
    public void invalidateGoogleToken(String authToken) {
        mLogger.verboseS(authToken);
        mAccntManager.invalidateAuthToken("com.google", authToken);
    }
}
