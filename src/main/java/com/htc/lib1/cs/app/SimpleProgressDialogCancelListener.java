package com.htc.lib1.cs.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * A progress dialog listener to handle the dialog cancelation event (e.g. press back). By using
 * this listener, It back presses the owner activity as a response.
 * 
 * @see ProgressDialog
 */
public class SimpleProgressDialogCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel events from interfaces that are not Dialog are ignored.
        if (dialog instanceof Dialog) {
            Activity activity = ((Dialog) dialog).getOwnerActivity();
            // Relies on the owner activity set in ProgressDialog.newInstance.
            activity.onBackPressed();
        }
    }
}
