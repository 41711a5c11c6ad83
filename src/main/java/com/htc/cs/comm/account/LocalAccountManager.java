package com.htc.cs.comm.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.htc.lib1.cs.account.DataServiceFuture;
import com.htc.lib1.cs.account.DataServiceFuture$DataServiceCallback;
import com.htc.lib1.cs.account.HtcAccountManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * HtcAccountManager on the app's own store (LocalAccountManagerDataSource). Tokens come only from
 * the store; when none is stored, getAuthToken answers with the add-account intent.
 */
public class LocalAccountManager extends HtcAccountManager {

    private Context mContext;
    private LocalAccountManagerDataSource mDataSource;
    private boolean mAsAuthenticator;

    public LocalAccountManager(Context context) {
        this(context, false);
    }

    public LocalAccountManager(Context context, boolean asAuthenticator) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDataSource = LocalAccountManagerDataSource.get(mContext);
        mAsAuthenticator = asAuthenticator;
    }

    @Override
    public String peekAuthToken(Account account, String authTokenType) {
        return mDataSource.getAuthToken(account, authTokenType);
    }

    @Override
    public void setAuthToken(Account account, String authTokenType, String authToken) {
        mDataSource.setAuthToken(account, authTokenType, authToken);
    }

    @Override
    public void invalidateAuthToken(String accountType, String authToken) {
        mDataSource.invalidateAuthToken(accountType, authToken);
    }

    @Override
    public void setUserData(Account account, String key, String value) {
        mDataSource.setUserData(account, key, value);
    }

    @Override
    public String getUserData(Account account, String key) {
        return mDataSource.getUserData(account, key);
    }

    @Override
    public Account[] getAccountsByType(String accountType) {
        return mDataSource.getAccounts(accountType);
    }

    @Override
    public DataServiceFuture<Account[]> asyncGetAccountsByType(String accountType,
            final DataServiceFuture$DataServiceCallback<Account[]> callback, Handler handler) {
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
            if (handler != null) handler.post(notify);
            else notify.run();
        }
        return future;
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        AccountManagerFuture<Bundle> future = getAuthToken(account, authTokenType, options, false, null, null);
        Bundle result = ((Done<Bundle>) future).mResult;
        if (activity != null && result != null && result.containsKey(AccountManager.KEY_INTENT)) {
            activity.startActivity((Intent) result.getParcelable(AccountManager.KEY_INTENT));
        }
        return done(future, callback, handler);
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        Bundle result = new Bundle();
        String token = peekAuthToken(account, authTokenType);
        if (token != null) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
        } else {
            result.putParcelable(AccountManager.KEY_INTENT, addAccountIntent(options));
        }
        return done(new Done<Bundle>(result, null), callback, handler);
    }

    @Override
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        Intent intent = addAccountIntent(options);
        Bundle result = new Bundle();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return done(new Done<Bundle>(result, null), callback, handler);
    }

    @Override
    public AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback,
            Handler handler) {
        mDataSource.removeAccount(account);
        mContext.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION).setPackage(mContext.getPackageName()));
        return done(new Done<Boolean>(Boolean.TRUE, null), callback, handler);
    }

    @Override
    public boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        if (!mDataSource.addAccount(account, password)) return false;
        if (userdata != null) {
            for (String key : userdata.keySet()) {
                mDataSource.setUserData(account, key, userdata.getString(key));
            }
        }
        mContext.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION).setPackage(mContext.getPackageName()));
        return true;
    }

    private Intent addAccountIntent(Bundle options) {
        Intent intent = new Intent("com.htc.cs.identity.AUTHENTICATOR_ADD_ACCOUNT");
        intent.setPackage(mContext.getPackageName());
        Bundle extras = options != null ? new Bundle(options) : new Bundle();
        if (!extras.containsKey("androidPackageName")) extras.putString("androidPackageName", mContext.getPackageName());
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static <V> AccountManagerFuture<V> done(final AccountManagerFuture<V> future,
            final AccountManagerCallback<V> callback, Handler handler) {
        if (callback != null) {
            Runnable notify = new Runnable() {
                @Override
                public void run() {
                    callback.run(future);
                }
            };
            if (handler != null) handler.post(notify);
            else notify.run();
        }
        return future;
    }

    /** A future whose answer is already known. */
    private static class Done<V> implements AccountManagerFuture<V> {
        final V mResult;
        final AuthenticatorException mError;

        Done(V result, AuthenticatorException error) {
            mResult = result;
            mError = error;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            if (mError != null) throw mError;
            return mResult;
        }

        @Override
        public V getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
            return getResult();
        }
    }
}
