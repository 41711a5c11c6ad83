/*
 * Creates the single local HTC Account after a virtual-account sign-in. addAccount refuses if an
 * account is already stored. It then validates the required arguments before touching
 * AccountManager, so a bad call leaves nothing behind. Finally it registers the account with no
 * password, writes the server URI, ids, flags, sub type and tokens into its user data, and stores
 * the auth token under the "default" type.
 */
package com.htc.cs.identity.virtualaccount;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.identity.AccountHelper;
import com.htc.cs.identity.userdata.UserDataHelper;

import java.util.UUID;

/**
 * Stores an HTC Account signed in through a virtual (Sina Weibo / QQ) account.
 */
public class VirtualAccountAuthenticatorHelper extends AccountHelper {

    public VirtualAccountAuthenticatorHelper(Context context) {
        super(context);
    }

    public Account addAccount(String name, String virtualAccountUid, String virtualAccountToken, String authToken, UUID accountId,
            boolean isEmailVerified, String countryCode, String serverUri, boolean autoBackup) {
        mLogger.verbose();

        // This check comes before argument validation, so a second call fails with
        // IllegalStateException even when its arguments are also invalid. virtualAccountUid,
        // virtualAccountToken and countryCode are not checked and may be null.
        if (getAccount() != null) {
            throw new IllegalStateException("Only one HTC Account is allowed to store.");
        }
        if (TextUtils.isEmpty(name)) throw new IllegalArgumentException("'accountName' is null or empty.");
        if (TextUtils.isEmpty(authToken)) throw new IllegalArgumentException("'authToken' is null or empty.");
        if (TextUtils.isEmpty(serverUri)) throw new IllegalArgumentException("'serverUri' is null or empty.");
        if (accountId == null) throw new IllegalArgumentException("'accountId' is null.");

        Account account = new Account(name, "com.htc.cs");
        mAccntManager.addAccountExplicitly(account, null, null);

        UserDataHelper.reset();
        UserDataHelper helper = UserDataHelper.get(mContext, account);
        helper.setUserData("accountId", accountId.toString());
        helper.setUserData("serverUri", serverUri);
        helper.setUserData("isEmailVerified", String.valueOf(isEmailVerified));
        helper.setUserData("countryCode", countryCode);
        helper.setUserData("authTimestamp", String.valueOf(System.currentTimeMillis()));
        // This value is one half of what the Sina handler's ownership check compares, together
        // with the virtual-account sub type.
        helper.setUserData("accountSubType", "com.htc.cn.virtual");
        helper.setUserData("autoBackup", String.valueOf(autoBackup));
        helper.setVirtualAccountToken(virtualAccountToken);
        helper.setUserData("virtualAccountUid", virtualAccountUid);

        mAccntManager.setAuthToken(account, "default", authToken);
        mLogger.debug("Account added.");
        return account;
    }
}
