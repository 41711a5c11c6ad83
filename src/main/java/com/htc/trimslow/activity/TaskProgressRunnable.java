package com.htc.trimslow.activity;

/**
 * Carries one progress value to the task progress dialog, holding it so the update can be posted
 * and applied later.
 */
class TaskProgressRunnable implements Runnable {
    final BaseVideoEditorActivity activity;
    final int progress;

    TaskProgressRunnable(BaseVideoEditorActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    public void run() {
        this.activity.mTaskProgressDialog.setProgress(this.progress);
    }
}
