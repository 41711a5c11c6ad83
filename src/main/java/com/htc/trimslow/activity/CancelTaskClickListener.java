/*
 * Dialog button handler that shows the canceling dialog first and then cancels the current task;
 * the which argument is not read.
 */
package com.htc.trimslow.activity;

import android.content.DialogInterface;

class CancelTaskClickListener implements DialogInterface.OnClickListener {
    final BaseVideoEditorActivity activity;

    CancelTaskClickListener(BaseVideoEditorActivity context) {
        activity = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showCancelingDialog();
        activity.cancelTask();
    }
}
