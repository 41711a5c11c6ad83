/*
 * Runs as the account-adding authenticator screen. On first launch it forwards the caller's
 * extras, minus four caller-identity and response keys, into an add-account flow through
 * AddAccountFlowCallbacks. When that flow returns, it checks the returned name, token and subtype
 * and hands them back both as the activity result and as the authenticator result. Subclasses
 * supply the helper through ActivityHelperProvider and build the flow Intent in
 * getAddAccountIntent. The source service value is kept across recreation through the
 * saved-instance bundle.
 */
package com.htc.cs.identity.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.cs.comm.account.AccountAuthenticatorActivity;
import com.htc.cs.identity.ActivityHelperProvider;
import com.htc.cs.identity.AddAccountActivityHelper;
import com.htc.cs.identity.AddAccountFlowCallbacks;

import java.util.Arrays;

public abstract class AbstractAddAccountAuthenticatorActivity extends AccountAuthenticatorActivity
    implements ActivityHelperProvider {
  /**
   * Bundle key under which mSourceService is saved in onSaveInstanceState and restored in
   * onCreate.
   */
  private static final String KEY_SOURCE_SERVICE = "sourceService";

  protected AddAccountFlowCallbacks mFlowCallbacks;
  protected AddAccountActivityHelper mActivityHelper;
  protected String mSourceService;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Reject if client fails to specify AccountAuthenticatorResponse
    if (getAuthenticatorResponse() != null) {
      mActivityHelper = getActivityHelper();
      mFlowCallbacks = new AddAccountFlowCallbacks(this, mActivityHelper);

      // A non-null saved state means the flow was already started before recreation, so only the
      // source service is restored and the flow is not started a second time.
      if (savedInstanceState != null) {
        // Get the value of 'source service'
        mSourceService = savedInstanceState.getString(KEY_SOURCE_SERVICE);
        mLogger.debug(KEY_SOURCE_SERVICE + ": ", mSourceService);
      } else {
        // When the activity is launched for the first time, start the AddAccountFlow
        // Remove & ignore all redundant fields
        Bundle outField = getIntent().getExtras();
        // These four keys are stripped from the extras handed to getAddAccountIntent, so the
        // subclass builds the flow Intent without them.
        outField.remove("androidPackageName");
        outField.remove("callerPid");
        outField.remove("callerUid");
        outField.remove("accountAuthenticatorResponse");

        Intent intent = getAddAccountIntent(outField);
        // The prefetch flag is read from the Intent the subclass built, so a subclass controls it
        // by setting that extra there.
        mFlowCallbacks.onAddAccountFlowStart(intent, 0, mSourceService,
            intent.getBooleanExtra("com.htc.cs.identity.PREFETCH_CONFIG", false));
      }
    } else {
      mLogger.error("It appears no authenticator response object has been passed in.");
      finish();
    }
  }

  /**
   * Constructs the Intent to be used to start the AddAccountFlow.
   * 
   * @param inField
   *          The input fields provided by the calling activity.
   */
  protected abstract Intent getAddAccountIntent(Bundle inField);

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Save the 'source service' value
    mLogger.debug(KEY_SOURCE_SERVICE + ": ", mSourceService);
    // The value may be null here; onCreate restores whatever is stored, including null.
    outState.putString(KEY_SOURCE_SERVICE, mSourceService);

    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Any other result code, including a cancel, is passed straight back with no data, and the
    // activity finishes on both paths.
    if (resultCode == Activity.RESULT_OK) {
      if (data != null) {
        String accountName = mActivityHelper.getStringIntentExtra(
            AccountManager.KEY_ACCOUNT_NAME, data);
        String authToken = mActivityHelper.getStringIntentExtra(
            AccountManager.KEY_AUTHTOKEN, data);
        String accountSubType = mActivityHelper.getStringIntentExtra(
            "accountSubType", data);

        // Validate
        if (TextUtils.isEmpty(accountName)) {
          throw new IllegalStateException("'name' is null or empty.");
        }
        if (TextUtils.isEmpty(authToken)) {
          throw new IllegalStateException("'token' is null or empty.");
        }
        if (TextUtils.isEmpty(accountSubType)) {
          throw new IllegalStateException("'subtype' is null or empty.");
        }

        // Prepare the Bundle to pass back to caller
        Bundle intentExtras = new Bundle();
        // The account type is fixed here, not taken from the returned data.
        intentExtras.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.htc.cs");
        intentExtras.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
        intentExtras.putString("accountSubType", accountSubType);

        // Two bundles are kept: intentExtras goes into the Intent result and never carries the
        // token, while accountManagerResult starts as a copy and may gain the token below.
        Bundle accountManagerResult = new Bundle();
        accountManagerResult.putAll(intentExtras);

        // Determine if the caller owns the permission to access the auth token
        final String[] grantedPermissions = mActivityHelper.getStringArrayIntentExtra(
            "com.htc.cs.identity.GRANTED_PERMISSIONS");
        // The token is added only when the granted-permissions extra exists and lists
        // USE_CREDENTIALS; a missing extra, or a list with only e.g. INTERNET, leaves the token
        // out.
        if (grantedPermissions != null &&
            Arrays.asList(grantedPermissions).contains(android.Manifest.permission.USE_CREDENTIALS)) {
          mLogger.debug("Caller has USE_CREDENTIALS permission. Pass the authtoken back.");
          accountManagerResult.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
          mLogger.warning(
              "Caller doesn't hold USE_CREDENTIALS permission. Skip passing authtoken.");
        }

        // Pass back the result to caller
        Intent activityResult = new Intent();
        activityResult.putExtras(intentExtras);
        setResult(Activity.RESULT_OK, activityResult);
        setAccountAuthenticatorResult(accountManagerResult);
      } else {
        throw new IllegalStateException("'data' is null.");
      }
    } else {
      // Pass back the result to caller
      setResult(resultCode);
    }

    finish();
  }
}
