package com.htc.trimslow.activity;

class TaskProgressRunnable implements Runnable {
    final /* synthetic */ BaseVideoEditorActivity this$0;
    final /* synthetic */ int val$progress;

    TaskProgressRunnable(BaseVideoEditorActivity this$0, int i) {
        this.this$0 = this$0;
        this.val$progress = i;
    }

    /**
     * Posted to another thread's queue; the progress value is fixed when this is created.
     */
    public void run() {
        this.this$0.mTaskProgressDialog.setProgress(this.val$progress);
    }
}
