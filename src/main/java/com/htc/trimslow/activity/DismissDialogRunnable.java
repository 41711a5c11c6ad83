package com.htc.trimslow.activity;

class DismissDialogRunnable implements Runnable {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;
	final /* synthetic */ int val$id;

	DismissDialogRunnable(BaseVideoEditorActivity this$0, int i) {
		this.this$0 = this$0;
		this.val$id = i;
	}

	/**
	 * Dismisses the dialog whose id was captured when this was created.
	 */
	public void run() {
		this.this$0.dismissDialogSafely(this.val$id);
	}
}
