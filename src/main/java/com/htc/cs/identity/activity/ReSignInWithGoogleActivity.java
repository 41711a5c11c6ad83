/*
 * Requires an existing account, then launches the Google Intent from the extras and, on an OK
 * result, runs one of two workflows on SIGN_IN_WORKFLOW_EXECUTOR, chosen by the request-type
 * extra. Each failure to start, and any non-OK result from the Google screen, finishes the
 * activity without setting a result here. The token path reports through
 * GetGoogleAuthTokenSuccessHandler and GetGoogleAuthTokenErrorHandler. The re-sign-in path reports
 * through ReSignInSuccessHandler, ReSignInWithSocialAccountErrorHandler and a GeneralErrorHandler.
 */
package com.htc.cs.identity.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.htc.cs.R;
import com.htc.cs.comm.account.AccountAuthenticatorActivity;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;
import com.htc.cs.identity.IdentityAccountHelper;
import com.htc.cs.identity.IdentitySerialExecutor;
import com.htc.cs.identity.bi.BISourceHelper;
import com.htc.cs.identity.workflow.GetGoogleAuthTokenWorkflow;
import com.htc.cs.identity.workflow.ReSignInWithGoogleWorkflow;
import com.htc.cs.identity.workflowhandler.GeneralErrorHandler;
import com.htc.cs.identity.workflowhandler.ReSignInSuccessHandler;
import com.htc.cs.identity.workflowhandler.ReSignInWithSocialAccountErrorHandler;

/**
 * The {@code ReSignInWithGoogleActivity} starts the Google intent that's passed in and, once it
 * succeeds, runs a {@link GetGoogleAuthTokenWorkflow} for getting the authtoken or a
 * {@link ReSignInWithGoogleWorkflow} for signing in again.
 * 
 * @see GetGoogleAuthTokenWorkflow
 * @see ReSignInWithGoogleWorkflow
 */
public class ReSignInWithGoogleActivity extends AccountAuthenticatorActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!new IdentityAccountHelper(this).accountExists()) {
      mLogger.error("No account exists.");

      finish();
    } else {
      // Get the Google intent that's passed in
      Parcelable googleIntent = getIntent().getParcelableExtra("com.htc.cs.identity.GOOGLE_INTENT");
      if (googleIntent != null) {
        Intent intent = (Intent) googleIntent;
        ComponentName target = intent.resolveActivity(getPackageManager());
        // The Intent is launched only if it resolves to an activity in another package; a null
        // target or one inside this app cancels the operation.
        if (target != null && !getPackageName().equals(target.getPackageName())) {
          // Pinning the resolved component makes the launch go to the activity checked above.
          intent.setComponent(target);
          // Clearing the four URI grant flags means the launched activity gets no URI permissions
          // through this Intent.
          intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
              | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
              | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
              | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
          // The request code is not checked in onActivityResult; any OK result continues the flow.
          startActivityForResult(intent, 1);
        } else {
          mLogger.error("Google intent does not resolve to an external activity. Cancel operation.");
          finish();
        }
      } else {
        mLogger.error("No sufficient intent extras. Cancel operation.");
        finish();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == RESULT_OK) {
      // Only the exact value "requestGoogleAuthToken" selects the token path; a missing or
      // different value runs re-sign-in.
      if ("requestGoogleAuthToken".equals(getIntent().getStringExtra("com.htc.cs.identity.REQUEST_TYPE"))) {
        GetGoogleAuthTokenSuccessHandler resultHandler = new GetGoogleAuthTokenSuccessHandler(this);
        GetGoogleAuthTokenErrorHandler unexpectedExpHandler = new GetGoogleAuthTokenErrorHandler(this);

        AsyncWorkflowTask<String> task =
            new AsyncWorkflowTask.Builder<>(this,
                new GetGoogleAuthTokenWorkflow(this,
                    getIntent().getStringExtra("com.htc.cs.identity.EMAIL_ADDRESS")))
                .setProgressDialogMessage(R.string.dialog_msg_please_wait)
                .addResultHandler(resultHandler)
                .addUnexpectedExpHandler(unexpectedExpHandler)
                .build();
        task.executeOnExecutor(IdentitySerialExecutor.SIGN_IN_WORKFLOW_EXECUTOR);
      } else {
        ReSignInSuccessHandler resultHandler = new ReSignInSuccessHandler(this);
        ReSignInWithSocialAccountErrorHandler errorHandler =
            new ReSignInWithSocialAccountErrorHandler(this);

        // The same error handler is registered for both model and unexpected exceptions, with
        // GeneralErrorHandler added as a further unexpected-exception handler.
        AsyncWorkflowTask<?> task =
            new AsyncWorkflowTask.Builder<>(this,
                new ReSignInWithGoogleWorkflow(this, BISourceHelper.getSourceService(getIntent())))
                .setProgressDialogMessage(R.string.dialog_msg_please_wait)
                .addResultHandler(resultHandler)
                .addModelExpHandler(errorHandler)
                .addUnexpectedExpHandler(errorHandler)
                .addUnexpectedExpHandler(new GeneralErrorHandler(true))
                .build();
        task.executeOnExecutor(IdentitySerialExecutor.SIGN_IN_WORKFLOW_EXECUTOR);
      }
    } else {
      // A cancel or any other non-OK result ends the activity without starting a workflow.
      finish();
    }
  }
}
