/*
 * Serves HtcAccountManager calls from this application's own SQLite store instead of the system
 * account manager, and uses the in-process IdentityAuthenticator and its add-account screen when a
 * token is missing. Plain reads and writes go straight to LocalAccountManagerDataSource. Token
 * requests first peek the store, then either renew through the authenticator or hand out the
 * add-account intent. Answers come back as futures: Done when the answer is known on return, and
 * Pending when a later authenticator response must fill it. Callbacks for both go through done(),
 * which runs them inline or posts them to the given handler.
 */
package com.htc.cs.comm.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.htc.cs.IdentityAuthenticator;
import com.htc.lib1.cs.account.DataServiceFuture;
import com.htc.lib1.cs.account.DataServiceFuture$DataServiceCallback;
import com.htc.lib1.cs.account.HtcAccountManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * HtcAccountManager on the app's own store (LocalAccountManagerDataSource). A stored token is
 * answered at once; an existing account without one is renewed by the in-process authenticator;
 * with no account, getAuthToken answers with the add-account screen of the authenticator.
 */
public class LocalAccountManager extends HtcAccountManager {

    /**
     * Application context when there is one; it names the package for the intents and broadcasts
     * below.
     */
    private Context mContext;
    /**
     * The shared per-application store from LocalAccountManagerDataSource.get, so every instance
     * of this class in one application sees the same accounts and tokens.
     */
    private LocalAccountManagerDataSource mDataSource;

    public LocalAccountManager(Context context) {
        this(context, false);
    }

    /** asAuthenticator: made for the authenticator itself; it reads and writes the same store. */
    public LocalAccountManager(Context context, boolean asAuthenticator) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDataSource = LocalAccountManagerDataSource.get(mContext);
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
        // The accounts are read at call time on the calling thread, and the future only hands back
        // that snapshot, so later changes to the store don't show in it.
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
            // With a handler the callback runs later on the handler's thread; without one it runs
            // inline, before this method returns.
            if (handler != null) handler.post(notify);
            else notify.run();
        }
        return future;
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        // With no activity, or with a stored token, the activity cannot matter, so the
        // non-activity overload answers. For example, an activity with no token but a stored
        // account leads to a renewal that can start a sign-in screen, while an activity with no
        // stored account starts the add-account screen and the future waits for it.
        if (activity == null || peekAuthToken(account, authTokenType) != null) {
            return getAuthToken(account, authTokenType, options, false, callback, handler);
        }
        if (accountExists(account)) {
            return renewAuthToken(account, authTokenType, options, activity, callback, handler);
        }
        return startAuthenticatorActivity(activity, options, callback, handler);
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        Bundle result = new Bundle();
        // A stored token is answered at once with the account name, the type and the token.
        String token = peekAuthToken(account, authTokenType);
        if (token != null) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
        } else if (accountExists(account)) {
            // The account is stored but has no token, so it is renewed through the authenticator
            // with no activity; a sign-in screen then comes back as KEY_INTENT in the result
            // instead of being started.
            return renewAuthToken(account, authTokenType, options, null, callback, handler);
        } else {
            // No such account: the result carries the add-account intent for the caller to start.
            // No response is attached to it, so nothing answers this future later.
            result.putParcelable(AccountManager.KEY_INTENT, addAccountIntent(options));
        }
        return done(new Done<Bundle>(result, null), callback, handler);
    }

    private boolean accountExists(Account account) {
        // Account equality is by name and type, so an account with the same name but another type
        // does not count.
        return Arrays.asList(getAccountsByType(account.type)).contains(account);
    }

    /**
     * Renews the token of an existing account through the in-process authenticator, as the system
     * would. A screen it answers with (sign in again) is started from the activity, if any, and
     * answers the future itself; otherwise the answer is the screen's intent.
     */
    private AccountManagerFuture<Bundle> renewAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        // Created before the authenticator runs, because the response handed to it must already
        // point at this future.
        Pending future = new Pending(callback, handler);
        // The options are copied, so adding the package name leaves the caller's bundle unchanged;
        // a package name the caller gave is kept.
        Bundle loginOptions = options != null ? new Bundle(options) : new Bundle();
        if (!loginOptions.containsKey(AccountManager.KEY_ANDROID_PACKAGE_NAME)) {
            loginOptions.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, mContext.getPackageName());
        }
        Bundle answer;
        try {
            // Runs on the calling thread; the authenticator may answer through the returned bundle
            // or through the response.
            answer = new IdentityAuthenticator(mContext).getAuthToken(responseTo(future), account, authTokenType, loginOptions);
        } catch (NetworkErrorException e) {
            // A network failure becomes an AuthenticatorException, thrown from getResult.
            future.finish(null, new AuthenticatorException(e.getMessage(), e));
            return future;
        }
        if (answer.containsKey(AccountManager.KEY_ERROR_CODE)) {
            return future; // already answered through the response
        }
        Intent intent = answer.getParcelable(AccountManager.KEY_INTENT);
        // With an activity, the screen is started and the future stays pending until something
        // calls the response given to the authenticator. Without one, the bundle holding the
        // intent is itself the answer.
        if (intent != null && activity != null) {
            activity.startActivity(intent);
        } else {
            future.finish(answer, null);
        }
        return future;
    }

    @Override
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        if (activity != null) {
            return startAuthenticatorActivity(activity, options, callback, handler);
        }
        Bundle result = new Bundle();
        // Without an activity the caller only gets the intent to start; as in getAuthToken, no
        // response is attached.
        result.putParcelable(AccountManager.KEY_INTENT, addAccountIntent(options));
        return done(new Done<Bundle>(result, null), callback, handler);
    }

    @Override
    public AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback,
            Handler handler) {
        // Deletes the account together with its tokens and user data, then broadcasts
        // LOGIN_ACCOUNTS_CHANGED_ACTION only inside this package; the answer is always TRUE.
        mDataSource.removeAccount(account);
        mContext.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION).setPackage(mContext.getPackageName()));
        return done(new Done<Boolean>(Boolean.TRUE, null), callback, handler);
    }

    @Override
    public boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        // The store's insert fails for an account with the same name and type, so a duplicate
        // returns false with no user data written and no broadcast.
        if (!mDataSource.addAccount(account, password)) return false;
        if (userdata != null) {
            for (String key : userdata.keySet()) {
                // Each value is read with getString, so a value that is not a string is stored as
                // null.
                mDataSource.setUserData(account, key, userdata.getString(key));
            }
        }
        mContext.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION).setPackage(mContext.getPackageName()));
        return true;
    }

    /**
     * The add-account screen of the authenticator, for this application as the caller (source
     * service). The screen answers through the response in the intent, as it answers the system.
     */
    private Intent addAccountIntent(Bundle options) {
        Intent intent = new Intent("com.htc.cs.identity.AUTHENTICATOR_ADD_ACCOUNT");
        // The intent is limited to this application's package, so only its own add-account screen
        // can match.
        intent.setPackage(mContext.getPackageName());
        Bundle extras = options != null ? new Bundle(options) : new Bundle();
        if (!extras.containsKey(AccountManager.KEY_ANDROID_PACKAGE_NAME)) {
            extras.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, mContext.getPackageName());
        }
        if (!extras.containsKey("com.htc.cs.identity.SOURCE_SERVICE")) {
            // The source service defaults to the package name already in the extras, which may be
            // the caller's value rather than this package.
            extras.putString("com.htc.cs.identity.SOURCE_SERVICE", extras.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME));
        }
        intent.putExtras(extras);
        return intent;
    }

    /** Starts the add-account screen; the future ends when the screen answers. */
    private AccountManagerFuture<Bundle> startAuthenticatorActivity(Activity activity, Bundle options,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        Pending future = new Pending(callback, handler);
        Intent intent = addAccountIntent(options);
        // The response in the intent lets the screen's result or error finish the future; without
        // it the future would never be done and getResult() would wait forever.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, responseTo(future));
        activity.startActivity(intent);
        return future;
    }

    /** The authenticator's response that answers the future. */
    private static AccountAuthenticatorResponse responseTo(final Pending future) {
        // onResult finishes with the bundle. onError turns ERROR_CODE_CANCELED into
        // OperationCanceledException and any other code into AuthenticatorException with the code
        // in front, e.g. code 7 with "bad" gives "7: bad".
        return new AccountAuthenticatorResponse(
                new IAccountAuthenticatorResponse.Stub() {
                    @Override
                    public void onResult(Bundle value) {
                        future.finish(value, null);
                    }

                    // Progress notices are ignored; the future only ends on a result or an error.
                    @Override
                    public void onRequestContinued() {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        future.finish(null, errorCode == AccountManager.ERROR_CODE_CANCELED
                                ? new OperationCanceledException(errorMessage)
                                : new AuthenticatorException(errorCode + ": " + errorMessage));
                    }
                });
    }

    private static <V> AccountManagerFuture<V> done(final AccountManagerFuture<V> future,
            final AccountManagerCallback<V> callback, Handler handler) {
        // With a handler the callback is posted to it. Without one it runs on the current thread
        // before done returns, which for Pending is the thread that called finish.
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

    /** A future answered later by the authenticator's response. */
    private static class Pending implements AccountManagerFuture<Bundle> {
        /**
         * A count of one: finish() drops it to zero and every thread waiting in getResult is
         * released.
         */
        private final CountDownLatch mDone = new CountDownLatch(1);
        private final AccountManagerCallback<Bundle> mCallback;
        private final Handler mHandler;
        private Bundle mResult;
        private Exception mError;

        Pending(AccountManagerCallback<Bundle> callback, Handler handler) {
            mCallback = callback;
            mHandler = handler;
        }

        void finish(Bundle result, Exception error) {
            // The fields are set before countDown; the latch makes writes before countDown visible
            // to threads returning from await, so getResult sees them.
            mResult = result;
            mError = error;
            mDone.countDown();
            // The callback fires after the release, either on the handler or on the thread that
            // calls finish, such as the one delivering the authenticator's response.
            if (mCallback != null) done(this, mCallback, mHandler);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancelling is not supported; the future ends only through finish.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return mDone.getCount() == 0;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                // Waits with no limit; an interrupt is reported as OperationCanceledException.
                mDone.await();
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            return answer();
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                // A timeout also becomes OperationCanceledException, so by type a caller can't
                // tell it from a cancel.
                if (!mDone.await(timeout, unit)) throw new OperationCanceledException("timed out");
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            return answer();
        }

        private Bundle answer() throws OperationCanceledException, AuthenticatorException {
            // In this class finish only receives these two exception types, so any error is
            // rethrown and a null error gives the result.
            if (mError instanceof OperationCanceledException) throw (OperationCanceledException) mError;
            if (mError instanceof AuthenticatorException) throw (AuthenticatorException) mError;
            return mResult;
        }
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
            // An error given at construction is thrown on every call; otherwise the stored result
            // is returned.
            if (mError != null) throw mError;
            return mResult;
        }

        @Override
        public V getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
            // The answer is already known, so the timeout is ignored.
            return getResult();
        }
    }
}
