/*
 * Answers account-manager requests for the app's account when its stored sub-type marks it as a
 * Facebook-backed sign-in. getAuthToken runs ReSignInWithFacebookWorkflow synchronously and
 * returns the new token in the standard AccountManager result bundle. When the workflow rejects
 * the Facebook token, it returns an intent for ReSignInWithFacebookActivity instead, so the caller
 * can have the user sign in again. confirmCredentials and updateCredentials refuse Facebook-backed
 * accounts, and for any other sub-type all three methods return null. Each reads the sub-type
 * through FacebookAuthenticatorHelper and turns a missing account into IllegalStateException.
 */
package com.htc.cs.identity.facebook;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.comm.workflow.UnexpectedException;
import com.htc.cs.R;
import com.htc.cs.identity.activity.ReSignInWithFacebookActivity;
import com.htc.cs.identity.IdentityAuthenticatorHandler;
import com.htc.cs.identity.bi.SourceServiceHelper;
import com.htc.cs.identity.exception.IdentityAuthenticatorInternalException;
import com.htc.cs.identity.exception.InvalidFacebookTokenException;
import com.htc.cs.identity.exception.UnexpectedHttpException;
import com.htc.cs.identity.exception.UnexpectedNetworkException;
import com.htc.cs.identity.workflow.ReSignInWithFacebookWorkflow;
import com.htc.cs.logging.Logger;

/**
 * A Handler to handle Facebook account Authentication.
 */
public class FacebookAccountAuthenticationHandler
    implements IdentityAuthenticatorHandler {

    private Logger mLogger = Logger.getLogger(this);

    //================================================================================
    // Private Fields
    //================================================================================

    private Context mContext;
    /**
     * Used here only to read the stored account sub-type.
     */
    private FacebookAuthenticatorHelper mAccntHelper;

    //================================================================================
    // Constructor
    //================================================================================

    /**
     * A constructor.
     * @param context The context to use.
     */
    public FacebookAccountAuthenticationHandler(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        mContext = context;
        mAccntHelper = new FacebookAuthenticatorHelper(context);
    }

    //================================================================================
    // b Methods
    //================================================================================

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
        Account account, String authTokenType, Bundle loginOptions)
            throws NetworkErrorException, IdentityAuthenticatorInternalException {
        // Stays null unless both the sub-type and the token type match, so other combinations
        // return null to the caller.
        Bundle result = null;

        try {
            String type = mAccntHelper.getUserDataHelper().getSubType();
            // Calling equals on the literals means a null sub-type or token type simply fails the
            // match.
            if ("com.facebook.auth.login".equals(type)
                && "default".equals(authTokenType)) {
                mLogger.informative("Getting authtoken from Facebook associated HTC Account...");
                try {
                    // loginOptions must be non-null on this path; the caller's package name taken
                    // from it is passed to the workflow and later recorded as the source service.
                    ReSignInWithFacebookWorkflow workflow = new ReSignInWithFacebookWorkflow(
                        mContext, loginOptions.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME));
                    // Blocks until the workflow finishes, so getAuthToken takes as long as the
                    // re-sign-in round trip.
                    String authToken = workflow.execute();
                    result = new Bundle();
                    result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                }
                catch (InvalidFacebookTokenException e) {
                    mLogger.warning(e);
                    // An invalid Facebook token is not thrown to the caller; the KEY_INTENT bundle
                    // lets the caller start the re-sign-in activity instead.
                    result = getReSignInWithFacebookBundle(response, loginOptions);
                }
                catch (UnexpectedNetworkException e) {
                    mLogger.error(e);
                    // Network failures are rethrown as the framework's NetworkErrorException,
                    // keeping the original as the cause.
                    throw new NetworkErrorException(e.getMessage(), e);
                }
                catch (UnexpectedHttpException e) {
                    // HTTP failures and other workflow failures get different codes, 1 and 4, so
                    // callers can tell them apart.
                    throw new IdentityAuthenticatorInternalException(
                        1, e.getMessage(), e);
                }
                catch (UnexpectedException e) {
                    throw new IdentityAuthenticatorInternalException(
                        4, e.getMessage(), e);
                }
            }
        }
        catch (HtcAccountNotExistsException e) {
            // A missing account is treated as a broken state rather than as a checked
            // authenticator failure.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Builds the result that needs user action: the intent carries the original response so the
     * activity can answer the waiting caller, the caller's package is attached through
     * SourceServiceHelper, and "authFailedMessage" holds a localized failure text.
     */
    private Bundle getReSignInWithFacebookBundle(AccountAuthenticatorResponse response,
        Bundle loginOptions) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(mContext, ReSignInWithFacebookActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        SourceServiceHelper.setSourceService(intent, loginOptions.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME));
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        bundle.putString("authFailedMessage"
            , mContext.getString(R.string.notification_des_auth_fail));
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
        Account account, Bundle options)
            throws IdentityAuthenticatorInternalException {
        mLogger.verbose();
        try {
            String type = mAccntHelper.getUserDataHelper().getSubType();
            // Facebook-backed accounts reject the operation with code 8; for any other sub-type
            // the method returns null.
            if ("com.facebook.auth.login".equals(type)) {
                throw new IdentityAuthenticatorInternalException(
                    8, "Unsupported operation.");
            }
        }
        catch (HtcAccountNotExistsException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
        Account account, Bundle options)
            throws IdentityAuthenticatorInternalException {
        mLogger.verbose();
        try {
            String type = mAccntHelper.getUserDataHelper().getSubType();
            // Same rule as confirmCredentials: code 8 for Facebook-backed accounts, null for every
            // other sub-type.
            if ("com.facebook.auth.login".equals(type)) {
                throw new IdentityAuthenticatorInternalException(
                    8, "Unsupported operation.");
            }
        }
        catch (HtcAccountNotExistsException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return null;
    }
}
