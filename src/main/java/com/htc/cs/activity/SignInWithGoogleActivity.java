/*
 * Lets the user pick a Google account, connects a PlusClient for it through PlusClientFragment,
 * and runs SignInWithGoogleWorkflow when onSignedIn is called. onCreate launches the account
 * picker with request code 0. onActivityResult forwards results to the fragment once it exists,
 * creates the fragment after an account is picked, and finishes on any cancellation. A progress
 * dialog is shown from the start and shown again with a cancel listener after an account is
 * picked.
 */
package com.htc.cs.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.plus.PlusClient;
import com.htc.cs.R;
import com.htc.cs.comm.app.DialogFragmentUtils;
import com.htc.cs.comm.app.ProgressDialogCancelListener;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;
import com.htc.cs.identity.IdentitySerialExecutor;
import com.htc.cs.identity.ToastUtils;
import com.htc.cs.identity.bi.BIExtras;
import com.htc.cs.identity.bi.BIProviderHelper;
import com.htc.cs.identity.googleplus.OnSignedInListener;
import com.htc.cs.identity.googleplus.PlusClientFragment;
import com.htc.cs.identity.workflow.SignInWithGoogleWorkflow;
import com.htc.cs.identity.workflowhandler.GeneralErrorHandler;
import com.htc.cs.identity.workflowhandler.SignInSuccessHandler;
import com.htc.cs.logging.Logger;

/**
 * SignInWithGoogle activity. Create an account picker, then sign in and finish self.
 */
public class SignInWithGoogleActivity extends WizardActivity implements OnSignedInListener {

    /**
     * Declared here, so it hides the mLogger inherited from WizardActivity, and this class logs
     * through its own instance.
     */
    private Logger mLogger = Logger.getLogger(SignInWithGoogleActivity.this);
    /**
     * Null until the picker returns an account; onActivityResult checks it before forwarding
     * results.
     */
    private PlusClientFragment mSignInFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.label_htc_account);
        hideFooter(true);
        // Shown with no cancel listener, unlike the dialog shown after an account is picked.
        DialogFragmentUtils.showProgressDialog(this,
                getString(R.string.dialog_msg_please_wait), null);
        if (savedInstanceState == null) {
            // Restricts the picker to "com.google" accounts. The helper's isOneTimeAccount value
            // is passed as the picker's always-prompt flag.
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{
                "com.google"
            }, mActivityHelper.isOneTimeAccount(), null, null, null, null);
            try {
                // Request code 0 is what onActivityResult matches to recognise the picker's
                // answer.
                startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException e) {
                // Show warning message and finish activity
                mLogger.error(e);
                ToastUtils.showText(this, R.string.toast_txt_error_general_failure);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Once the fragment exists, every later result is handed to it first, whatever the request
        // code.
        if (mSignInFragment != null) {
            mSignInFragment.handleOnActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 0 && resultCode == RESULT_OK) {
            DialogFragmentUtils.showProgressDialog(this,
                    getString(R.string.dialog_msg_please_wait), new ProgressDialogCancelListener());

            // Builds the Account from the name and type extras the picker returned. A RESULT_OK
            // for request code 0 is the only path that creates the fragment.
            mSignInFragment = PlusClientFragment.getPlusClientFragment(this, 1, new Account(data
                    .getStringExtra(AccountManager.KEY_ACCOUNT_NAME), data
                    .getStringExtra(AccountManager.KEY_ACCOUNT_TYPE)));
        }

        // Checked for any request code, so cancelling the picker or any later screen records a
        // cancellation entry and finishes.
        if (resultCode == RESULT_CANCELED) {
            BIProviderHelper.insert(this, "OPERATION_CANCELED",
                    "Operation", "GooglePlus");
            mLogger.debug("Cancel of Google plus sign in.");
            finish();
        }

    }

    @Override
    public void onSignedIn(PlusClient client) {
        mLogger.debugS(client.getCurrentPerson());

        // The one-time-account flag, the connected client and the BIExtras from the launching
        // intent are passed to the workflow.
        AsyncWorkflowTask<?> task = new AsyncWorkflowTask.Builder<>(this,
                new SignInWithGoogleWorkflow(this, mActivityHelper.isOneTimeAccount(), client,
                BIExtras.fromIntent(getIntent())))
                .setProgressDialogMessage(R.string.dialog_msg_please_wait).addResultHandler(
                        new SignInSuccessHandler()).addUnexpectedExpHandler(
                        new GeneralErrorHandler(true)).build();

        task.executeOnExecutor(IdentitySerialExecutor.SIGN_IN_WORKFLOW_EXECUTOR);
    }
}
