package com.htc.trimslow.activity;

class InitCompleteRunnable implements Runnable {
    final /* synthetic */ EditorInitCallback this$1;

    InitCompleteRunnable(EditorInitCallback this$1) {
        this.this$1 = this$1;
    }

    /**
     * Any exception from initComplete is printed and swallowed, never rethrown to the handler.
     */
    public void run() {
        try {
            this.this$1.this$0.initComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
