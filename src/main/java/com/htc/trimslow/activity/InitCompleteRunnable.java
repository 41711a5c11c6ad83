package com.htc.trimslow.activity;

/**
 * Runs the activity's initComplete when posted to the handler by EditorInitCallback.
 */
class InitCompleteRunnable implements Runnable {
    final EditorInitCallback callback;

    InitCompleteRunnable(EditorInitCallback callback) {
        this.callback = callback;
    }

    public void run() {
        try {
            this.callback.activity.initComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
