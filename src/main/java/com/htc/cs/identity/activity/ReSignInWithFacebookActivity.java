/*
 * Activity that forces a fresh Facebook sign-in. It clears any active Facebook session and opens a
 * new one with login UI. Once credentials arrive, it runs ReSignInWithFacebookWorkflow on the
 * shared sign-in executor, whose handlers answer the authenticator. A Facebook failure reports an
 * error to the authenticator and then finishes, and a cancelled result also finishes. Every
 * lifecycle call and activity result is forwarded to UiLifecycleHelper so the Facebook SDK can
 * follow the session.
 */
package com.htc.cs.identity.activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.htc.cs.R;
import com.htc.cs.comm.account.AccountAuthenticatorActivity;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;
import com.htc.cs.identity.FacebookCredentials;
import com.htc.cs.identity.IdentitySerialExecutor;
import com.htc.cs.identity.ToastUtils;
import com.htc.cs.identity.exception.UnexpectedFacebookException;
import com.htc.cs.identity.facebook.AbstractFacebookSessionStatusCallback;
import com.htc.cs.identity.workflow.ReSignInWithFacebookWorkflow;
import com.htc.cs.identity.workflowhandler.GeneralErrorHandler;
import com.htc.cs.identity.workflowhandler.ReSignInSuccessHandler;
import com.htc.cs.identity.workflowhandler.ReSignInWithSocialAccountErrorHandler;

/**
 * Signs in to Facebook again when the stored Facebook token of a Facebook-linked HTC Account was
 * refused, then renews the HTC Account token and answers the authenticator with it.
 */
public class ReSignInWithFacebookActivity extends AccountAuthenticatorActivity {

    private UiLifecycleHelper mUiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on every onCreate, restored or not, because each lifecycle override below
        // forwards to it. It has no status callback of its own.
        mUiHelper = new UiLifecycleHelper(this, null);
        mUiHelper.onCreate(savedInstanceState);

        // A restored instance neither clears nor reopens the session.
        if (savedInstanceState == null) {
            Session session = Session.getActiveSession();
            if (session != null) {
                // Clearing the token first means the SDK cannot silently reuse the token that was
                // refused, so the user signs in again.
                session.closeAndClearTokenInformation();
            }
            // Passing true allows the SDK to show its login UI.
            Session.openActiveSession(this, true, new AbstractFacebookSessionStatusCallback(this) {
                @Override
                public void onCredentialsReady(FacebookCredentials credentials) {
                    reSignIn(credentials);
                }

                @Override
                public void onFailure(UnexpectedFacebookException exc) {
                    mLogger.error(exc);
                    ToastUtils.showText(ReSignInWithFacebookActivity.this, R.string.toast_txt_error_access_social_networks_failed);
                    // Reports the failure to the authenticator caller, with code 1 and the
                    // exception message, before the activity closes.
                    setAccountAuthenticatorException(1, exc.getMessage());
                    finish();
                }
            });
        }
    }

    /**
     * Runs once the credentials arrive. Success goes to ReSignInSuccessHandler. The social-account
     * error handler is registered for model errors and, ahead of GeneralErrorHandler, for
     * unexpected ones. The task is queued on the shared sign-in executor rather than the general
     * thread pool.
     */
    final void reSignIn(FacebookCredentials credentials) {
        ReSignInWithSocialAccountErrorHandler errHandler = new ReSignInWithSocialAccountErrorHandler(this);
        new AsyncWorkflowTask.Builder<String>(this, new ReSignInWithFacebookWorkflow(this, credentials,
                com.htc.cs.identity.bi.SourceServiceHelper.getSourceService(getIntent())))
                .setProgressDialogMessage(R.string.dialog_msg_please_wait)
                .addResultHandler(new ReSignInSuccessHandler(this))
                .addModelExpHandler(errHandler)
                .addUnexpectedExpHandler(errHandler)
                .addUnexpectedExpHandler(new GeneralErrorHandler(true))
                .build().executeOnExecutor(IdentitySerialExecutor.SIGN_IN_WORKFLOW_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        mUiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mUiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mUiHelper.onActivityResult(requestCode, resultCode, data);
        // The UI helper sees every result first, so the session gets it. A cancelled result, for
        // example the user backing out of the Facebook login, then closes the activity.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }
}
