package com.htc.lib1.cs.app;

import android.app.Activity;
import android.app.Dialog;

/**
 * A factory to create commonly used progress dialog. <br>
 * It changes the default behavior of {@link android.app.ProgressDialog} as:
 * <ul>
 * <li> It is cancelable by hardware back key, but not by touching outside the dialog's bound.
 * <li> Canceling it back presses the owner activity.
 */
public class ProgressDialog {

    /**
     * @param activity
     *            The owner activity of this dialog.
     * @param msg
     *            Optional message to be shown in the progress dialog.
     * @return A new instance of progress dialog.
     */
    public static Dialog newInstance(Activity activity, String msg) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(activity);
        dialog.setMessage(msg);
        // The back key cancels the dialog, but a touch outside its bounds does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new SimpleProgressDialogCancelListener());
        // Needed because the cancel listener calls onBackPressed on this owner activity.
        dialog.setOwnerActivity(activity);
        return dialog;
    }
}
