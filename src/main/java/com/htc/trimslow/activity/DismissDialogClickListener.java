package com.htc.trimslow.activity;

import android.content.DialogInterface;

/**
 * Any button dismisses the confirm-cancel dialog through dismissDialogSafely. The which argument is ignored.
 */
class DismissDialogClickListener implements DialogInterface.OnClickListener {

    final BaseVideoEditorActivity activity;

    DismissDialogClickListener(BaseVideoEditorActivity context) {
        activity = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialogSafely(BaseVideoEditorActivity.DIALOG_CONFIRM_CANCEL);
    }
}
