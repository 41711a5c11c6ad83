/*
 * Adapts the system AccountManager to the HtcAccountManager API. Each call is forwarded unchanged,
 * so its rules, permissions and threading are those of the platform's account manager. Only
 * asyncGetAccountsByType differs: it answers from a synchronous read wrapped in a ready future.
 */
package com.htc.cs.comm.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.htc.lib1.cs.account.DataServiceFuture;
import com.htc.lib1.cs.account.DataServiceFuture$DataServiceCallback;
import com.htc.lib1.cs.account.HtcAccountManager;

import java.io.IOException;

/**
 * HtcAccountManager on top of the system AccountManager.
 */
public class SystemAccountManager extends HtcAccountManager {

    private AccountManager mAccountManager;

    public SystemAccountManager(Context context) {
        // AccountManager.get gives the platform manager for this context.
        mAccountManager = AccountManager.get(context);
    }

    @Override
    public String peekAuthToken(Account account, String authTokenType) {
        return mAccountManager.peekAuthToken(account, authTokenType);
    }

    @Override
    public void setAuthToken(Account account, String authTokenType, String authToken) {
        mAccountManager.setAuthToken(account, authTokenType, authToken);
    }

    @Override
    public void invalidateAuthToken(String accountType, String authToken) {
        mAccountManager.invalidateAuthToken(accountType, authToken);
    }

    @Override
    public void setUserData(Account account, String key, String value) {
        mAccountManager.setUserData(account, key, value);
    }

    @Override
    public String getUserData(Account account, String key) {
        return mAccountManager.getUserData(account, key);
    }

    @Override
    public Account[] getAccountsByType(String accountType) {
        return mAccountManager.getAccountsByType(accountType);
    }

    @Override
    public DataServiceFuture<Account[]> asyncGetAccountsByType(final String accountType,
            final DataServiceFuture$DataServiceCallback<Account[]> callback, Handler handler) {
        // Read synchronously on the calling thread, unlike the system's own asynchronous call; the
        // future returns this snapshot.
        final Account[] accounts = getAccountsByType(accountType);
        final DataServiceFuture<Account[]> future = new DataServiceFuture<Account[]>() {
            @Override
            public Account[] getResult() throws OperationCanceledException, IOException {
                return accounts;
            }
        };
        if (callback != null) {
            Runnable notify = new Runnable() {
                @Override
                public void run() {
                    callback.run(future);
                }
            };
            // The callback is posted to the handler if one is given, otherwise it runs inline
            // before this method returns.
            if (handler != null) handler.post(notify);
            else notify.run();
        }
        return future;
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        // With an activity, the platform itself starts any screen the authenticator asks for, and
        // the future ends once that screen answers.
        return mAccountManager.getAuthToken(account, authTokenType, options, activity, callback, handler);
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        // Without an activity, a screen the authenticator needs comes back as KEY_INTENT in the
        // result; notifyAuthFailure lets the platform post a notification for it.
        return mAccountManager.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
    }

    @Override
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return mAccountManager.addAccount(accountType, authTokenType, requiredFeatures, options, activity, callback, handler);
    }

    @Override
    public AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback,
            Handler handler) {
        return mAccountManager.removeAccount(account, callback, handler);
    }

    @Override
    public boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        // The platform returns false when the account already exists or cannot be added.
        return mAccountManager.addAccountExplicitly(account, password, userdata);
    }
}
