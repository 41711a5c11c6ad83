/*
 * Handles unexpected exceptions raised by the Facebook sign-in task. Only
 * UnexpectedFacebookException is taken: it is logged through the activity's logger, shown as an
 * access-failed toast, and answered by finishing the activity. For any other exception type it
 * returns false, leaving that exception unhandled here.
 */
package com.htc.cs.activity;

import android.app.Activity;

import com.htc.cs.R;
import com.htc.cs.comm.workflow.UnexpectedException;
import com.htc.cs.comm.workflow.UnexpectedExceptionHandler;
import com.htc.cs.identity.ToastUtils;
import com.htc.cs.identity.exception.UnexpectedFacebookException;

class SignInWithFacebookExceptionHandler implements UnexpectedExceptionHandler {

    final SignInWithFacebookActivity signInActivity;

    SignInWithFacebookExceptionHandler(SignInWithFacebookActivity signInActivity) {
        this.signInActivity = signInActivity;
    }

    @Override
    public boolean onException(Activity activity, UnexpectedException exception) {
        boolean isHandled = false;
        if (exception instanceof UnexpectedFacebookException) {
            signInActivity.mLogger.error(exception);

            // Show warning message and finish activity
            ToastUtils
                    .showText(signInActivity, R.string.toast_txt_error_access_social_networks_failed);
            // The toast is shown on signInActivity, while finish acts on the activity argument
            // supplied by the task.
            activity.finish();
            isHandled = true;
        }
        return isHandled;
    }

}
