/*
 * Acts as the Android account authenticator for the account type "com.htc.cs", answering the
 * AccountManager framework's callbacks. Credential confirmation, token requests and credential
 * updates are passed straight to IdentityAuthenticatorHelper, which the constructor builds and
 * loads with Facebook, Google, Sina Weibo and QQ authentication handlers. Adding an account either
 * stores the account at once from a username and password in the options, or returns an Intent
 * that starts an interactive flow. Error outcomes are Bundles holding KEY_ERROR_CODE and
 * KEY_ERROR_MESSAGE, and every Bundle-returning path except the delegating ones passes its result
 * through the helper's ensureAuthenticatorResponse together with the caller's response.
 */
package com.htc.cs;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import android.accounts.AbstractAccountAuthenticator;
import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.cs.comm.app.AppComponentSettingUtils;
import com.htc.cs.identity.BroadcastUtils;
import com.htc.cs.identity.IdentityAuthenticatorHelper;
import com.htc.cs.identity.exception.IdentityAuthenticatorInternalException;
import com.htc.cs.identity.facebook.FacebookAccountAuthenticationHandler;
import com.htc.cs.identity.googleplus.GoogleAccountAuthenticationHandler;
import com.htc.cs.identity.userdata.UserDataHelper;
import com.htc.cs.logging.Logger;
import com.htc.cs.receiver.AccountChangedReceiver;

public class IdentityAuthenticator extends AbstractAccountAuthenticator
{
    //region Fields

    private Context mContext;
    /**
     * Logger tagged with this instance, used on every path.
     */
    private Logger mLogger = Logger.getLogger(this);
    /**
     * Created once per authenticator in the constructor, which registers the handlers on it before
     * any callback can reach it.
     */
    private IdentityAuthenticatorHelper mIdentityAuthenticatorHelper;

    //endregion Fields


    //region Constructors

    public IdentityAuthenticator(Context context)
    {
        super(context);

        // This check runs only after the base constructor has already received the context.
        if (context == null)
        {
            throw new IllegalArgumentException("'context' is null.");
        }

        mContext = context;
        mIdentityAuthenticatorHelper = new IdentityAuthenticatorHelper(context);

        //
        // Register the account authentication handlers.
        //

        mIdentityAuthenticatorHelper.addHandler(new FacebookAccountAuthenticationHandler(context));
        // Handlers are registered in a fixed sequence: Facebook, Google, Sina Weibo, then QQ.
        mIdentityAuthenticatorHelper.addHandler(new GoogleAccountAuthenticationHandler(context));
        mIdentityAuthenticatorHelper.addHandler(new com.htc.cs.identity.sinaweibo.SinaWeiboAccountAuthenticationHandler(context));
        mIdentityAuthenticatorHelper.addHandler(new com.htc.cs.identity.qq.QQAccountAuthenticationHandler(context));
    }

    //endregion Constructors


    //region Methods

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
    {
        // Property editing is rejected with error code 8 instead of throwing.
        mLogger.error("Unsupported operation.");

        Bundle result = new Bundle();
        result.putInt(AccountManager.KEY_ERROR_CODE, 8);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "Unsupported operation.");

        return mIdentityAuthenticatorHelper.ensureAuthenticatorResponse(result, response);
    }


    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
    {
        // A missing response is thrown to the caller, because it is outside the try and no error
        // Bundle could be routed without it.
        if (response == null)
        {
            throw new IllegalArgumentException("'response' is null.");
        }

        mLogger.informative("Adding account.");
        mLogger.debugS("accountType: ", accountType, ", authTokenType: ", authTokenType, ", options: ", options);

        Bundle result = null;

        try
        {
            // Both checks raise code 7. The package name is required because the credentials path
            // later broadcasts completion to it.
            if (options == null)
            {
                throw new IdentityAuthenticatorInternalException(7, "No options were given when initiating add account flow.");
            }

            if (!options.containsKey("androidPackageName"))
            {
                throw new IdentityAuthenticatorInternalException(7, "No caller package name was given when initiating add account flow.");
            }

            //
            // Checking the request type in the options.
            //

            String requestType = options.getString("requestType");
            mLogger.debug("requestType: ", requestType);

            // The credentials path is taken when requestType is "addAccountFromCredentials", or
            // when requestType is missing or empty and both "authAccount" and "password" are
            // present. For example, options {androidPackageName, authAccount, password} with no
            // requestType lead here. If requestType is set to any other value, the interactive
            // flow is used even when credentials are present.
            if (("addAccountFromCredentials".equals(requestType)) || ((TextUtils.isEmpty(requestType)) && (options.containsKey("authAccount")) && (options.containsKey("password"))))
            {
                //
                // We have a request to add an account from credentials.
                //

                Bundle addAccountFromCredentialsResult = addAccountFromCredentials(options);
                result = mIdentityAuthenticatorHelper.ensureAuthenticatorResponse(addAccountFromCredentialsResult, response);
            }
            else
            {
                //
                // We have a regular add account request.
                //

                Bundle addAccountFromOptionsResult = addAccountFromOptions(response, options);
                result = mIdentityAuthenticatorHelper.ensureAuthenticatorResponse(addAccountFromOptionsResult, response);
            }
        }
        catch (IdentityAuthenticatorInternalException authenticatorInternalException)
        {
            mLogger.error(authenticatorInternalException);

            // Internal failures keep their own error code and message, so callers see, for
            // example, code 7 for missing options.
            result = new Bundle();
            result.putInt(AccountManager.KEY_ERROR_CODE, authenticatorInternalException.getErrorCode());
            result.putString(AccountManager.KEY_ERROR_MESSAGE, authenticatorInternalException.getMessage());

            result = mIdentityAuthenticatorHelper.ensureAuthenticatorResponse(result, response);
        }
        catch (RuntimeException e)
        {
            mLogger.error(e);

            // Any other runtime failure becomes code 4 carrying the exception message, which may
            // be null.
            result = new Bundle();
            result.putInt(AccountManager.KEY_ERROR_CODE, 4);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());

            result = mIdentityAuthenticatorHelper.ensureAuthenticatorResponse(result, response);
        }

        mLogger.debugS(result);

        return result;
    }


    /**
     * Creates the account immediately. Empty credentials or a failed explicit add both raise code
     * 7 before anything else happens.
     */
    private Bundle addAccountFromCredentials(Bundle options) throws IdentityAuthenticatorInternalException
    {
        mLogger.informative("Adding an account immediately with passed username / hashpassword.");

        String username = options.getString("authAccount");
        String password = options.getString("password");

        if ((TextUtils.isEmpty(username)) || (TextUtils.isEmpty(password)))
        {
            throw new IdentityAuthenticatorInternalException(7, "Request to add account from credentials but no sufficient credentials were given.");
        }

        // A fresh account manager for "com.htc.cs" is created on each call.
        com.htc.lib1.cs.account.HtcAccountManager accountManager = AdaptiveAccountManagerCreator.create(mContext, "com.htc.cs");

        Account account = new Account(username, "com.htc.cs");
        // Returns false when the account could not be added. In that case no user data, receiver
        // change or broadcast follows.
        if (!accountManager.addAccountExplicitly(account, password, null))
        {
            throw new IdentityAuthenticatorInternalException(7, "Failed to add account from credentials.");
        }

        UserDataHelper userDataHelper = UserDataHelper.get(mContext, account);
        // Tags the new account with the sub-type "com.htc.cs". This can only happen once the
        // account exists.
        userDataHelper.setUserData("accountSubType", "com.htc.cs");

        // The AccountChangedReceiver component is enabled only after an account has been added
        // successfully.
        AppComponentSettingUtils.enable(mContext, AccountChangedReceiver.class);

        // Notifies the calling package taken from the options, passing false as the flag.
        BroadcastUtils.addAccountCompleted(mContext, options.getString("androidPackageName"), false);

        // The account name and type are the standard AccountManager reply for an account added
        // without user interaction.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, username);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.htc.cs");

        return result;
    }


    private Bundle addAccountFromOptions(AccountAuthenticatorResponse response, Bundle options) throws IdentityAuthenticatorInternalException
    {
        mLogger.informative("Initiating regular add account flow.");

        // The helper builds the flow Intent from both the response and the options.
        Intent intent = mIdentityAuthenticatorHelper.getAddAccountFlowIntent(response, options);

        Bundle result = new Bundle();
        // Returning KEY_INTENT asks AccountManager to start the Intent instead of treating the
        // account as added.
        result.putParcelable(AccountManager.KEY_INTENT, intent);

        return result;
    }

    /**
     * Delegated unchanged, so the helper alone decides the reply and any wrapping of the response.
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
    {
        return mIdentityAuthenticatorHelper.confirmCredentials(response, account, options);
    }


    /**
     * NetworkErrorException from the helper passes through to the framework.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException
    {
        return mIdentityAuthenticatorHelper.getAuthToken(response, account, authTokenType, options);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType)
    {
        mLogger.verbose("authTokenType: ", authTokenType);
        // The same localized label is returned whatever authTokenType is asked for; the type is
        // only logged.
        String authTokenLabel = mContext.getString(R.string.label_htc_account);
        mLogger.verbose(authTokenLabel);

        return authTokenLabel;
    }


    /**
     * Delegated unchanged to the helper, like confirmCredentials.
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
    {
        return mIdentityAuthenticatorHelper.updateCredentials(response, account, authTokenType, options);
    }


    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
    {
        // Feature queries are not supported and always reply with error code 8, the same as
        // editProperties.
        mLogger.error("Unsupported operation.");

        Bundle result = new Bundle();
        result.putInt(AccountManager.KEY_ERROR_CODE, 8);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "Unsupported operation.");

        return mIdentityAuthenticatorHelper.ensureAuthenticatorResponse(result, response);
    }


    //endregion Methods

}
