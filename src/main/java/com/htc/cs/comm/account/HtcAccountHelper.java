package com.htc.cs.comm.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.htc.cs.logging.Logger;
import com.htc.lib1.cs.account.HtcAccountManager;

import java.io.IOException;

/**
 * The one HTC Account of the device (type "com.htc.cs"): whether it exists, its name and its
 * auth tokens.
 */
public class HtcAccountHelper {

    protected Logger mLogger = Logger.getLogger(this);
    protected Context mContext;
    protected HtcAccountManager mAccntManager;

    public HtcAccountHelper(Context context) {
        this(context, AdaptiveAccountManagerCreator.create(context, "com.htc.cs"));
    }

    protected HtcAccountHelper(Context context, HtcAccountManager accountManager) {
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAccntManager = accountManager;
    }

    /** The HTC Account, or null when there is none. */
    public Account getAccount() {
        Account[] accounts = mAccntManager.getAccountsByType("com.htc.cs");
        return accounts.length == 0 ? null : accounts[0];
    }

    public boolean accountExists() {
        return getAccount() != null;
    }

    protected Account getExistingAccount() throws HtcAccountNotExistsException {
        Account account = getAccount();
        if (account == null) throw new HtcAccountNotExistsException();
        return account;
    }

    public String getName() throws HtcAccountNotExistsException {
        return getExistingAccount().name;
    }

    /**
     * Blocks until the authenticator answers; call it off the main thread. When the authenticator
     * needs the user (it returns an intent), AuthenticationFailedException carries that intent.
     */
    public String getAuthToken(String authTokenType) throws AuthenticationFailedException, AccountsException, IOException {
        Bundle result = mAccntManager.getAuthToken(getExistingAccount(), authTokenType, null, false, null, null).getResult();
        String authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
        if (authToken == null) {
            Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
            throw new AuthenticationFailedException(intent);
        }
        return authToken;
    }

    public void invalidateAuthToken(String authToken) {
        mAccntManager.invalidateAuthToken("com.htc.cs", authToken);
    }
}
