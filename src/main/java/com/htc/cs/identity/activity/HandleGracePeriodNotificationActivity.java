/*
 * Activity started from the e-mail grace-period notification. On a fresh start it either verifies
 * at once or shows a dialog with the days left, whose OK button starts verification. Verification
 * reads the account name, runs AutoVerifyEmailWorkflow on a thread pool, shows a toast with the
 * outcome and finishes. mVerifying ties the dialog's dismiss to the workflow, so the activity
 * stays open while the workflow runs.
 */
package com.htc.cs.identity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.htc.cs.R;
import com.htc.cs.comm.account.HtcAccountNotExistsException;
import com.htc.cs.comm.workflow.AsyncWorkflowTask;
import com.htc.cs.comm.workflow.ResultHandler;
import com.htc.cs.identity.ToastUtils;
import com.htc.cs.identity.AccountHelper;
import com.htc.cs.identity.workflow.AutoVerifyEmailWorkflow;
import com.htc.cs.identity.workflowhandler.GeneralErrorHandler;

/**
 * Target of the e-mail grace-period notification (HANDLE_GRACE_PERIOD_NOTIFICATION): tells the
 * days left and, unless GRACE_PERIOD_SKIP_DIALOG asks to skip that, lets the user verify the
 * e-mail of the HTC Account now.
 */
public class HandleGracePeriodNotificationActivity extends Activity {

    /**
     * Set before verification starts. The dismiss listener also fires after OK, and without this
     * flag it would finish the activity under the running workflow.
     */
    private boolean mVerifying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance starts neither the dialog nor the workflow again.
        if (savedInstanceState != null) return;

        if (getIntent().getBooleanExtra("com.htc.cs.identity.GRACE_PERIOD_SKIP_DIALOG", false)) {
            verifyEmail();
            return;
        }
        // A missing extra gives 0, so the title then shows 0 days. The count is passed as text, so
        // 3 becomes "3".
        long days = getIntent().getLongExtra("com.htc.cs.identity.GRACE_PERIOD_DAYS", 0);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.notification_title_email_grace_period, String.valueOf(days)))
                .setMessage(R.string.notification_des_email_grace_period)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verifyEmail();
                    }
                })
                .setNegativeButton(R.string.text_cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Cancel, back or a tap outside the dialog dismiss it without OK, so
                        // mVerifying is still false and the activity closes. After OK, the click
                        // handler has already set it to true.
                        if (!mVerifying) finish();
                    }
                })
                .show();
    }

    private void verifyEmail() {
        mVerifying = true;
        String email;
        try {
            // The address to verify is the HTC Account name. With no account there is nothing to
            // verify, so the activity just closes.
            email = new AccountHelper(this).getName();
        } catch (HtcAccountNotExistsException e) {
            finish();
            return;
        }
        new AsyncWorkflowTask.Builder<Boolean>(this, new AutoVerifyEmailWorkflow(this, email,
                com.htc.cs.identity.bi.SourceServiceHelper.getSourceService(getIntent())))
                .setProgressDialogMessage(R.string.dialog_msg_please_wait)
                .addResultHandler(new ResultHandler<Boolean>() {
                    @Override
                    public boolean onResult(Activity activity, Boolean verified) {
                        // Either outcome ends in a toast followed by finish, since this activity
                        // shows nothing after the workflow.
                        ToastUtils.showText(activity, verified ? R.string.notification_title_email_verified
                                : R.string.toast_txt_error_general_failure);
                        activity.finish();
                        return true;
                    }
                })
                .addUnexpectedExpHandler(new GeneralErrorHandler(true))
                .build().executeOnThreadPool();
    }
}
