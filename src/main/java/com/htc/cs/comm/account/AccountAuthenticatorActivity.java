package com.htc.cs.comm.account;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.htc.cs.comm.app.LoggableActivity;

/**
 * Activity started by an account authenticator. It answers the authenticator response it was
 * started with once, when it finishes: with the result bundle if one was set, else with the error
 * set by setAccountAuthenticatorException (by default "canceled").
 *
 * Same role as lib1 HtcAccountAuthenticatorActivity, but for the system AccountManager's
 * android.accounts.AccountAuthenticatorResponse, which IdentityAuthenticator hands out.
 */
public abstract class AccountAuthenticatorActivity extends LoggableActivity {

    private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
    private Bundle mResultBundle = null;
    private int mErrorCode = AccountManager.ERROR_CODE_CANCELED;
    private String mErrorMessage = "canceled";

    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    public final void setAccountAuthenticatorException(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse.onRequestContinued();
        }
    }

    protected AccountAuthenticatorResponse getAuthenticatorResponse() {
        return mAccountAuthenticatorResponse;
    }

    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse != null) {
            if (mResultBundle != null) {
                mLogger.debugS("onResult(): ", mResultBundle);
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mLogger.warning("onError(): ", mErrorCode, ": ", mErrorMessage);
                mAccountAuthenticatorResponse.onError(mErrorCode, mErrorMessage);
            }
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }
}
