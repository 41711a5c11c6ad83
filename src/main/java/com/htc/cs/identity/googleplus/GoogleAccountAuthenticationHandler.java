/*
 * Answers account-manager requests for auth tokens, credential confirmation and credential updates
 * on behalf of a stored account whose sub type may be "com.google". getAuthToken picks a path from
 * the sub type and the token type. "default" on a Google-linked account runs
 * ReSignInWithGoogleWorkflow, while "com.google" fetches a Google OAuth2 access token through
 * GoogleAuthenticatorHelper. When either path needs the user to act, getReSignInWithGoogleBundle
 * returns an intent for ReSignInWithGoogleActivity instead of a token. In every public method, a
 * missing stored account is rethrown as IllegalStateException.
 */
package com.htc.cs.identity.googleplus;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.htc.cs.R;
import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.comm.workflow.UnexpectedException;
import com.htc.cs.identity.AuthenticationHandler;
import com.htc.cs.identity.activity.ReSignInWithGoogleActivity;
import com.htc.cs.identity.bi.BiIntentHelper;
import com.htc.cs.identity.exception.IdentityAuthenticatorInternalException;
import com.htc.cs.identity.exception.ReSignInRequiredException;
import com.htc.cs.identity.exception.UnexpectedHttpException;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.identity.workflow.ReSignInWithGoogleWorkflow;
import com.htc.cs.logging.Logger;

import java.io.IOException;

public class GoogleAccountAuthenticationHandler implements AuthenticationHandler {

    private Logger mLogger = Logger.getLogger(this);

    private Context mContext;
    /**
     * Serves both lookups: device Google accounts and tokens, and the stored account's user data
     * (its sub type).
     */
    private GoogleAuthenticatorHelper mAccntHelper;

    /**
     * The context is kept for the workflow and for building the re-sign-in intent, so it must not
     * be null.
     */
    public GoogleAccountAuthenticationHandler(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        mContext = context;
        mAccntHelper = new GoogleAuthenticatorHelper(context);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle loginOptions) throws NetworkErrorException,
            IdentityAuthenticatorInternalException {
        // Stays null when no branch matches, for example a "default" request on an account whose
        // sub type is not "com.google", or any other token type; the caller then gets null.
        Bundle authResult = null;
        try {
            // The sub type is read before the token type is compared, so a missing stored account
            // ends in IllegalStateException even for "com.google" requests.
            if ("com.google".equals(mAccntHelper.getUserDataHelper().getSubType())
                    && "default"
                            .equals(authTokenType)) {
                mLogger.informative("Getting HTC authtoken from Google associated HTC Account...");

                try {
                    // loginOptions is read without a check on this path, so callers must supply
                    // it; its package name goes to the workflow.
                    String packageName = loginOptions
                            .getString(AccountManager.KEY_ANDROID_PACKAGE_NAME);
                    String htcAuthToken = new ReSignInWithGoogleWorkflow(
                            mContext, packageName).execute();

                    // A success bundle carries the token together with the account name and type
                    // from the request, as AccountManager expects.
                    authResult = new Bundle();
                    authResult.putString(AccountManager.KEY_AUTHTOKEN, htcAuthToken);
                    authResult.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    authResult.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                } catch (ReSignInRequiredException e) {
                    mLogger.warning(e);
                    // A required re-sign-in is not reported as an error: the result carries an
                    // intent built around the workflow's own intent, so the caller can launch it.
                    authResult = getReSignInWithGoogleBundle(response, authTokenType, loginOptions, e.getIntent());
                } catch (UnexpectedNetworkException e) {
                    mLogger.error(e);
                    // Converting to NetworkErrorException lets the account manager report the
                    // failure as a network error.
                    throw new NetworkErrorException(e.getMessage(), e);
                } catch (UnexpectedHttpException e) {
                    // HTTP failures map to the remote-exception code; any other workflow failure
                    // falls to the generic catch below with code 4.
                    throw new IdentityAuthenticatorInternalException(
                            AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.getMessage(), e);
                } catch (UnexpectedException e) {
                    throw new IdentityAuthenticatorInternalException(
                            4, e.getMessage(), e);
                }
            } else if ("com.google".equals(authTokenType)) {
                mLogger.informative("Getting Google+ access token...");

                // The Google account to use comes from loginOptions, not from the account
                // argument, which names the stored account.
                String googleAccountName = loginOptions.getString(AccountManager.KEY_ACCOUNT_NAME);
                // A null or empty name returns an error bundle with ERROR_CODE_BAD_ARGUMENTS
                // rather than throwing.
                if (TextUtils.isEmpty(googleAccountName)) {
                    authResult = new Bundle();
                    authResult.putInt(AccountManager.KEY_ERROR_CODE,
                            AccountManager.ERROR_CODE_BAD_ARGUMENTS);
                    authResult.putString(AccountManager.KEY_ERROR_MESSAGE,
                            "'authAccount' is null or empty.");
                } else {
                    // Matches device accounts of type "com.google" by exact name; null means no
                    // such account is on the device.
                    Account googleAccount = mAccntHelper.getGoogleAccount(googleAccountName);
                    if (googleAccount == null) {
                        authResult = new Bundle();
                        authResult.putInt(AccountManager.KEY_ERROR_CODE,
                                AccountManager.ERROR_CODE_BAD_ARGUMENTS);
                        authResult.putString(AccountManager.KEY_ERROR_MESSAGE,
                                "The account '" + googleAccountName + "' doesn't exist.");
                    } else {
                        try {
                            // getGoogleAuthToken checks for the account again and would throw
                            // IllegalStateException if it were removed after the lookup above.
                            String oauth2AccessToken = mAccntHelper
                                    .getGoogleAuthToken(googleAccount.name);
                            authResult = new Bundle();
                            authResult.putString(AccountManager.KEY_AUTHTOKEN, oauth2AccessToken);
                            authResult.putString(AccountManager.KEY_ACCOUNT_NAME,
                                    googleAccount.name);
                            authResult.putString(AccountManager.KEY_ACCOUNT_TYPE,
                                    googleAccount.type);
                        } catch (UserRecoverableAuthException e) {
                            mLogger.warning(e);
                            // Google's recoverable intent (for example, a consent screen) is
                            // wrapped so that ReSignInWithGoogleActivity can run it and report
                            // back through the response.
                            authResult = getReSignInWithGoogleBundle(response,
                                    authTokenType, loginOptions, e.getIntent());
                        } catch (GoogleAuthException e) {
                            // Non-recoverable Google errors and I/O failures are both rethrown as
                            // internal errors with code 4.
                            throw new IdentityAuthenticatorInternalException(
                                    4, e.getMessage(), e);
                        } catch (IOException e) {
                            throw new IdentityAuthenticatorInternalException(
                                    4, e.getMessage(), e);
                        }
                    }
                }
            }

            return authResult;
        } catch (HtcAccountNotExistsException e) {
            // Every path above needs the stored account, so its absence is treated as a broken
            // state, not as a request error.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Builds an AccountManager result holding KEY_INTENT, so the caller launches
     * ReSignInWithGoogleActivity. For "com.google" the activity is asked for a Google token and
     * given the email from loginOptions; any other type asks for the service token. The caller's
     * response object travels in the intent so the activity can deliver the final result, and the
     * Google intent rides along for the activity to start. A localized failure text is added under
     * "authFailedMessage".
     */
    private Bundle getReSignInWithGoogleBundle(AccountAuthenticatorResponse response,
            String authTokenType, Bundle loginOptions, Intent googleRecoverableAuthIntent) {

        Bundle authResult = new Bundle();
        Intent intent = new Intent(mContext, ReSignInWithGoogleActivity.class);

        if ("com.google".equals(authTokenType)) {
            intent.putExtra("com.htc.cs.identity.REQUEST_TYPE",
                    "requestGoogleAuthToken");
            intent.putExtra("com.htc.cs.identity.EMAIL_ADDRESS",
                    loginOptions.getString(AccountManager.KEY_ACCOUNT_NAME));
        } else {
            intent.putExtra("com.htc.cs.identity.REQUEST_TYPE",
                    "requestHtcAuthToken");
        }
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("com.htc.cs.identity.GOOGLE_INTENT", googleRecoverableAuthIntent);
        BiIntentHelper.putCallerPackageName(intent,
                loginOptions.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME));
        authResult.putParcelable(AccountManager.KEY_INTENT, intent);
        authResult.putString("authFailedMessage",
                mContext.getString(R.string.notification_des_auth_fail));
        return authResult;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
            Bundle options) throws IdentityAuthenticatorInternalException {
        // Google-linked accounts reject this operation with code 8; for any other sub type nothing
        // is done and null is returned.
        mLogger.verbose();

        Bundle result = null;

        try {
            if ("com.google"
                    .equals(mAccntHelper.getUserDataHelper().getSubType())) {
                throw new IdentityAuthenticatorInternalException(
                        8,
                        "Unsupported operation.");
            }
        } catch (HtcAccountNotExistsException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }

        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            Bundle options) throws IdentityAuthenticatorInternalException {
        // Same rule as confirmCredentials: unsupported for Google-linked accounts, null otherwise.
        mLogger.verbose();

        Bundle result = null;

        try {
            if ("com.google"
                    .equals(mAccntHelper.getUserDataHelper().getSubType())) {
                throw new IdentityAuthenticatorInternalException(
                        8,
                        "Unsupported operation.");
            }
        } catch (HtcAccountNotExistsException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }

        return result;
    }
}
