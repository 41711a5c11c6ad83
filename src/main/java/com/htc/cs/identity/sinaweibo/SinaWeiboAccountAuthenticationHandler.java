/*
 * Answers AccountManager authenticator calls for accounts whose stored sub types mark a Sina Weibo
 * virtual sign-in, and declines other accounts by returning null. getAuthToken first tries a plain
 * renewal. Only when the virtual-account token has expired does it refresh that token from the
 * saved Sina token and try once more. Any failure on that second path becomes a bundle whose
 * intent starts the Sina re-sign-in screen. confirmCredentials and updateCredentials always go
 * straight to that screen for matching accounts.
 */
package com.htc.cs.identity.sinaweibo;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.identity.activity.ReSignInWithSinaActivity;
import com.htc.cs.identity.exception.IdentityAuthenticatorInternalException;
import com.htc.cs.identity.exception.MissingUserDataException;
import com.htc.cs.identity.exception.VirtualAccountSocialTokenAuthFailedException;
import com.htc.cs.identity.exception.VirtualAccountTokenExpiredException;
import com.htc.cs.identity.restservice.VirtualAccountResource;
import com.htc.cs.identity.userdata.UserDataHelper;
import com.htc.cs.identity.virtualaccount.AbstractVirtualAccountAuthenticationHandler;

/**
 * Authenticator requests for HTC Accounts signed in through SINA ("weibo" virtual accounts). A
 * token is renewed with the stored virtual-account token, then with the stored SINA token;
 * when both are refused the user signs in again in ReSignInWithSinaActivity.
 */
public class SinaWeiboAccountAuthenticationHandler extends AbstractVirtualAccountAuthenticationHandler {

    public SinaWeiboAccountAuthenticationHandler(Context context) {
        super(context);
    }

    /**
     * A missing sub-type entry means the account cannot be a Sina one, so the check reports false
     * instead of failing; HtcAccountNotExistsException is left to callers, which rethrow it
     * unchecked.
     */
    private boolean isMine() throws HtcAccountNotExistsException {
        UserDataHelper helper = mAccntHelper.getUserDataHelper();
        try {
            return "com.htc.cn.virtual".equals(helper.getSubType()) && "weibo".equals(helper.getVirtualAccountSubType());
        } catch (MissingUserDataException e) {
            return false;
        }
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
            throws NetworkErrorException, IdentityAuthenticatorInternalException {
        try {
            // Null tells the caller this handler does not serve the request. Only the "default"
            // token type is renewed here, which is the type under which
            // VirtualAccountAuthenticatorHelper stores the token.
            if (!isMine() || !"default".equals(authTokenType)) {
                return null;
            }
            String authToken;
            try {
                authToken = renewHtcAccountToken(options);
            } catch (VirtualAccountTokenExpiredException e) {
                mLogger.warning(e);
                try {
                    // A missing Sina token, a refused Sina token or a second expiry after the
                    // refresh all end in the re-sign-in bundle instead of an error.
                    renewVirtualAccountTokenWithSocialAccount(options, mAccntHelper.getUserDataHelper().getSinaToken(),
                            VirtualAccountResource.AccountType.SINA);
                    authToken = renewHtcAccountToken(options);
                } catch (MissingUserDataException | VirtualAccountSocialTokenAuthFailedException
                        | VirtualAccountTokenExpiredException e2) {
                    mLogger.warning(e2);
                    return getReSignInBundle(response, options);
                }
            }
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            return result;
        } catch (HtcAccountNotExistsException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws IdentityAuthenticatorInternalException {
        return updateCredentials(response, account, options);
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws IdentityAuthenticatorInternalException {
        try {
            return isMine() ? getReSignInBundle(response, options) : null;
        } catch (HtcAccountNotExistsException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private Bundle getReSignInBundle(AccountAuthenticatorResponse response, Bundle options) {
        Intent intent = new Intent(mContext, ReSignInWithSinaActivity.class);
        // The authenticator response travels in the intent so the activity can deliver its result
        // to the waiting AccountManager caller. The calling package name from options, when
        // present, is recorded as the source service.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        com.htc.cs.identity.bi.SourceServiceHelper.setSourceService(intent, options == null ? null : options.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME));
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
