/*
 * Connects the activity to its initializer. At start, a prepare dialog and a 15-second
 * INIT_TIMEOUT message are set up. When every step is done, both are cleared and initComplete is
 * scheduled on the handler.
 */
package com.htc.trimslow.activity;

import com.htc.trimslow.utils.ActivityInitializer;

class EditorInitCallback extends ActivityInitializer.SimpleCallback {
    final BaseVideoEditorActivity activity;

    EditorInitCallback(BaseVideoEditorActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the prepare dialog and re-arms INIT_TIMEOUT for 15 seconds; removing first keeps one
     * pending.
     */
    public void onStart() {
        this.activity.innerShowDialog(BaseVideoEditorActivity.DIALOG_PREPARE);
        this.activity.mHandler.removeMessages(BaseVideoEditorActivity.Handle.INIT_TIMEOUT);
        this.activity.mHandler.sendMessageDelayed(this.activity.mHandler.obtainMessage(BaseVideoEditorActivity.Handle.INIT_TIMEOUT), 15000);
    }

    public void onDone() {
        // Removing the timeout first stops INIT_TIMEOUT from firing after a successful
        // initialization.
        this.activity.mHandler.removeMessages(BaseVideoEditorActivity.Handle.INIT_TIMEOUT);
        this.activity.dismissDialogSafely(BaseVideoEditorActivity.DIALOG_PREPARE);
        // initComplete is posted rather than called, so it runs on a later handler turn after the
        // dialog has been dismissed.
        this.activity.mHandler.post(new InitCompleteRunnable(this));
    }
}
