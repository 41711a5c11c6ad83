package com.htc.cs.comm.app;

import android.app.Activity;
import android.app.DialogFragment;

/**
 * Answers a cancelled progress dialog by pressing back in its activity.
 */
public class ProgressDialogCancelListener implements CancelListener {

    @Override
    public void onCancel(DialogFragment dialog) {
        Activity activity = dialog.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
