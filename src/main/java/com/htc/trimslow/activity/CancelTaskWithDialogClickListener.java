/*
 * Dialog button handler that cancels the running edit task.
 */
package com.htc.trimslow.activity;

import android.content.DialogInterface;

class CancelTaskWithDialogClickListener implements DialogInterface.OnClickListener {
    final BaseVideoEditorActivity activity;

    CancelTaskWithDialogClickListener(BaseVideoEditorActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The canceling dialog is shown first, so it is on screen before cancelTask is requested.
        this.activity.showCancelingDialog();
        this.activity.cancelTask();
    }
}
