/*
 * Gets auth tokens for one fixed account type from HtcAccountManager and reports them to
 * TokenManager listeners. Every newToken overload runs updateToken on the calling thread, which
 * takes the first account of that type, waits on the returned future and stores the token and
 * account name. isValid means a non-empty token is held. invalidateToken drops the token from the
 * manager and locally, and newServerToken does nothing.
 */
package com.htc.studio.software.upload.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.lib1.cs.account.HtcAccountManagerCreator;
import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;

import java.io.IOException;

/**
 *
 * Request authorization from HtcAccountManager
 *
 */
public class HtcTokenProvider implements TokenProvider {
    private static final String DEFAULT_AUTHTOKEN_TYPE = "default";

    private static final String ACCOUNT_TYPE = "com.htc.cs";

    private HtcAccountManager mAccountManager;

    private String mToken = "";
    /**
     * Null until updateToken finds an account, so hasAccount is false before the first token
     * request.
     */
    private String mAccount;

    @Override
    public boolean hasAccount() {
        return mAccount != null;
    }

    /* (non-Javadoc)
     * @see com.htc.studio.software.upload.client.TokenProvider#getAccount()
     */
    @Override
    public String getAccount() {
        return mAccount;
    }

    /**
     * @param context context to build HtcAccountManager
     */
    public HtcTokenProvider(Context context) {
        mAccountManager = HtcAccountManagerCreator.get().create(context);
    }

    @Override
    public void newToken(TokenManager$Listener listener, Activity activity) {
        if(updateToken(activity)) {
            listener.onTokenUpdate(mToken);
        }else {
            listener.onTokenFailed(false);
        }
    }

    @Override
    public void newToken(TokenManager$Listener listener, Context context) {
        // The context is not used; null is passed, as in the listener-only overload.
        if(updateToken(null)) {
            listener.onTokenUpdate(mToken);
        }else {
            listener.onTokenFailed(false);
        }
    }

    @Override
    public void newToken(TokenManager$Listener listener) {
        if(updateToken(null)) {
            listener.onTokenUpdate(mToken);
        }else {
            // Only this overload reports failure with true.
            listener.onTokenFailed(true);
        }
    }

    @Override
    public void invalidateToken() {
        // Clears the token in the manager before forgetting the local copy, which also makes
        // isValid false.
        mAccountManager.invalidateAuthToken(ACCOUNT_TYPE,mToken);
        mToken = "";
    }

    @Override
    public boolean isValid() {
        return !mToken.equals("") ;
    }

    /**
     * Returns false when there is no account of ACCOUNT_TYPE or fetching the token fails.
     */
    public boolean updateToken(Activity activity) {
        AccountManagerFuture<Bundle> future = null;
        Account array[] = mAccountManager.getAccountsByType(ACCOUNT_TYPE);
        // If has account, get token from it's AccountManagerFuture
        if(array.length > 0) {
            // When there are several accounts of the type, only the first is used.
            Account act = array[0];
            mAccount = act.name;
            // Callback and handler are null, so the result is read only through the future.
            AccountManagerCallback<Bundle> mCallback = null;
            Handler mHandler = null;
            if(activity == null){
                future = mAccountManager.getAuthToken(act,DEFAULT_AUTHTOKEN_TYPE,
                      null, false, mCallback, mHandler);
            }else{
                future = mAccountManager.getAuthToken(act,DEFAULT_AUTHTOKEN_TYPE,
                        null, activity, mCallback, mHandler);
            }
            Bundle result = null;
            try {
                // getResult blocks the calling thread until the request completes or fails.
                result = future.getResult();
                // A bundle without a token is turned into an AuthenticatorException so it takes
                // the same log-and-false path.
                if (result.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                    mToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                }else {
                    throw new AuthenticatorException("No auth-token existed in returned bundle.");
                }
            } catch (OperationCanceledException e) {
                // Logs the message, or the exception name when the message is null.
                if (e.getMessage() != null) {
                    LogUtil.error(e.getMessage());
                } else {
                    LogUtil.error("OperationCanceledException");
                }
                // On failure mToken keeps its previous value, while mAccount has already been
                // updated.
                return false;
            } catch (AuthenticatorException e) {
                if (e.getMessage() != null) {
                    LogUtil.error(e.getMessage());
                } else {
                    LogUtil.error("AuthenticatorException");
                }
                return false;
            } catch (IOException e) {
                if (e.getMessage() != null) {
                    LogUtil.error(e.getMessage());
                } else {
                    LogUtil.error("IOException");
                }
                return false;
            }
        }
        LogUtil.debugS("Return token, has token = " + (mToken != null && !mToken.isEmpty()));
        // True when an account existed and no exception occurred; with no account, mToken and
        // mAccount are left as they were.
        return array.length > 0;
    }

    @Override
    public String getToken() {
        return mToken;
    }

    @Override
    public int type() {
        return Protocol.FACTORY_HTC;
    }

    @Override
    public void newServerToken(TokenManager$Listener listener, Context ctx, String appKey) {
    }
}
