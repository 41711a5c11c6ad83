package com.htc.trimslow.activity;

import android.content.DialogInterface;

class CancelTaskWithDialogClickListener implements DialogInterface.OnClickListener {
    final /* synthetic */ BaseVideoEditorActivity this$0;

    CancelTaskWithDialogClickListener(BaseVideoEditorActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * The canceling dialog is shown first so it is up while the task stops.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.this$0.showCancelingDialog();
        this.this$0.cancelTask();
    }
}
