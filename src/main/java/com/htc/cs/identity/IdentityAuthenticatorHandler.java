package com.htc.cs.identity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.os.Bundle;

import com.htc.cs.identity.exception.IdentityAuthenticatorInternalException;

/**
 * Serves the authenticator requests for the HTC Accounts of one sign-in kind (Facebook, Google,
 * Sina, QQ ...). Each method returns null when the account is not of its kind.
 */
public interface IdentityAuthenticatorHandler {

    Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
            throws NetworkErrorException, IdentityAuthenticatorInternalException;

    Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws IdentityAuthenticatorInternalException;

    Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws IdentityAuthenticatorInternalException;
}
