/*
 * Dialog button handler that cancels the task for the activity's previous task file path, and then
 * shows the canceling dialog.
 */
package com.htc.trimslow.activity;

import android.content.DialogInterface;

class CancelPreviousTaskClickListener implements DialogInterface.OnClickListener {

    final BaseVideoEditorActivity activity;

    CancelPreviousTaskClickListener(BaseVideoEditorActivity context) {
        activity = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.cancelTask(activity.mPreviousTaskFilePath);
        activity.showCancelingDialog();
    }
}
