package com.htc.trimslow.activity;

import com.htc.trimslow.utils.ActivityInitializer;

class EditorInitCallback extends ActivityInitializer.SimpleCallback {
    final BaseVideoEditorActivity activity;

    EditorInitCallback(BaseVideoEditorActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows dialog 0 and re-arms message 1 for 15 seconds; removing first keeps one pending.
     */
    public void onStart() {
        this.activity.innerShowDialog(0);
        this.activity.mHandler.removeMessages(1);
        this.activity.mHandler.sendMessageDelayed(this.activity.mHandler.obtainMessage(1), 15000);
    }

    /**
     * Cancels the pending message before dismissing, and defers initComplete to a later handler
     * turn.
     */
    public void onDone() {
        this.activity.mHandler.removeMessages(1);
        this.activity.dismissDialogSafely(0);
        this.activity.mHandler.post(new InitCompleteRunnable(this));
    }
}
