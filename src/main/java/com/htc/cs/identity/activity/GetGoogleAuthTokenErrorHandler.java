/*
 * Handles an unexpected failure of the Google auth-token workflow by logging it, reporting a
 * remote-exception error code with the exception message to the authenticator, and finishing
 * ReSignInWithGoogleActivity.
 */
package com.htc.cs.identity.activity;

import android.accounts.AccountManager;
import android.app.Activity;

import com.htc.cs.comm.workflow.UnexpectedException;
import com.htc.cs.comm.workflow.UnexpectedExceptionHandler;

class GetGoogleAuthTokenErrorHandler implements UnexpectedExceptionHandler {
  final ReSignInWithGoogleActivity activity;

  GetGoogleAuthTokenErrorHandler(ReSignInWithGoogleActivity activity) {
    this.activity = activity;
  }

  public boolean onException(Activity hostActivity, UnexpectedException e) {
    activity.mLogger.error(e);
    activity.setAccountAuthenticatorException(
        AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.getMessage());
    activity.finish();
    return true;
  }
}
