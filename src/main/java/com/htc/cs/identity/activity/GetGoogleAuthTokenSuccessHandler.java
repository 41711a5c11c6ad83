/*
 * Handles success of the Google auth-token workflow. It builds a result holding account type
 * "com.google", the email from the activity's Intent and the returned token, sets it as both the
 * authenticator result and the OK activity result, and finishes the activity.
 */
package com.htc.cs.identity.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.cs.comm.workflow.ResultHandler;

class GetGoogleAuthTokenSuccessHandler implements ResultHandler<String> {
  final ReSignInWithGoogleActivity activity;

  GetGoogleAuthTokenSuccessHandler(ReSignInWithGoogleActivity activity) {
    this.activity = activity;
  }

  public boolean onResult(Activity hostActivity, String authToken) {
    String email = activity.getIntent().getStringExtra("com.htc.cs.identity.EMAIL_ADDRESS");
    // A missing email throws instead of returning a result without an account name.
    if (TextUtils.isEmpty(email)) {
      throw new IllegalStateException("'com.htc.cs.identity.EMAIL_ADDRESS' is null or empty.");
    }
    
    Bundle result = new Bundle();
    result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
    result.putString(AccountManager.KEY_ACCOUNT_NAME, email);
    result.putString(AccountManager.KEY_AUTHTOKEN, authToken);

    // Log only the keys so that the authtoken stays out of the log
    activity.mLogger.debug("Result: ", result.keySet());
    activity.setAccountAuthenticatorResult(result);

    Intent intent = new Intent();
    intent.putExtras(result);
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
    return true;
  }
}
