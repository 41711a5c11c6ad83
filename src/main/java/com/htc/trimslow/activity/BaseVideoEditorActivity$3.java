package com.htc.trimslow.activity;

import android.content.DialogInterface;

class BaseVideoEditorActivity$3 implements DialogInterface.OnClickListener {
    final /* synthetic */ BaseVideoEditorActivity this$0;

    BaseVideoEditorActivity$3(BaseVideoEditorActivity this$0) {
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
