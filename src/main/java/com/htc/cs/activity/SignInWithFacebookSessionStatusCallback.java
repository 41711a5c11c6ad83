/*
 * Receives the outcome of opening the Facebook session. When credentials arrive, it builds an
 * AsyncWorkflowTask that runs SignInWithFacebookWorkflow under a please-wait dialog, with
 * SignInSuccessHandler for the result and two unexpected-exception handlers. On failure it logs,
 * shows a toast and finishes the activity. The activity is passed both to the base class and as
 * signInActivity, which supplies the logger, the launching intent and finish.
 */
package com.htc.cs.activity;

import android.app.Activity;

import com.htc.cs.R;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;
import com.htc.cs.identity.FacebookCredentials;
import com.htc.cs.identity.IdentitySerialExecutor;
import com.htc.cs.identity.ToastUtils;
import com.htc.cs.identity.bi.BIExtras;
import com.htc.cs.identity.exception.UnexpectedFacebookException;
import com.htc.cs.identity.facebook.AbstractFacebookSessionStatusCallback;
import com.htc.cs.identity.workflow.SignInWithFacebookWorkflow;
import com.htc.cs.identity.workflowhandler.GeneralErrorHandler;
import com.htc.cs.identity.workflowhandler.SignInSuccessHandler;

class SignInWithFacebookSessionStatusCallback extends AbstractFacebookSessionStatusCallback {

    final SignInWithFacebookActivity signInActivity;

    public SignInWithFacebookSessionStatusCallback(SignInWithFacebookActivity signInActivity,
            Activity activity) {
        super(activity);
        this.signInActivity = signInActivity;
    }

    @Override
    public void onCredentialsReady(FacebookCredentials credentials) {
        signInActivity.mLogger.verboseS(credentials);

        // SignInWithFacebookExceptionHandler is added before GeneralErrorHandler. The false flag
        // and the BIExtras read from the launching intent are handed to the workflow unchanged.
        AsyncWorkflowTask<?> task = new AsyncWorkflowTask.Builder<>(
                signInActivity, new SignInWithFacebookWorkflow(signInActivity, false,
                        credentials, BIExtras.fromIntent(signInActivity
                                .getIntent()))).setProgressDialogMessage(R.string.dialog_msg_please_wait)
                .addResultHandler(new SignInSuccessHandler()).addUnexpectedExpHandler(
                        new SignInWithFacebookExceptionHandler(signInActivity)).addUnexpectedExpHandler(
                        new GeneralErrorHandler(true)).build();

        // Runs on the shared sign-in executor. The Google, QQ and Sina flows use the same executor
        // for their final sign-in step.
        task.executeOnExecutor(IdentitySerialExecutor.SIGN_IN_WORKFLOW_EXECUTOR);
    }

    @Override
    public void onFailure(UnexpectedFacebookException cause) {
        signInActivity.mLogger.error(cause);

        // Show warning message and finish activity
        ToastUtils.showText(signInActivity, R.string.toast_txt_error_access_social_networks_failed);
        signInActivity.finish();
    }

}
