package com.htc.trimslow.activity;

import com.htc.trimslow.utils.ActivityInitializer;

class EditorInitCallback extends ActivityInitializer.SimpleCallback {
    final /* synthetic */ BaseVideoEditorActivity this$0;

    EditorInitCallback(BaseVideoEditorActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * Shows dialog 0 and re-arms message 1 for 15 seconds; removing first keeps one pending.
     */
    public void onStart() {
        this.this$0.innerShowDialog(0);
        this.this$0.mHandler.removeMessages(1);
        this.this$0.mHandler.sendMessageDelayed(this.this$0.mHandler.obtainMessage(1), 15000);
    }

    /**
     * Cancels the pending message before dismissing, and defers initComplete to a later handler
     * turn.
     */
    public void onDone() {
        this.this$0.mHandler.removeMessages(1);
        this.this$0.dismissDialogSafely(0);
        this.this$0.mHandler.post(new InitCompleteRunnable(this));
    }
}
