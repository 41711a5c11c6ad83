package com.htc.trimslow.activity;

class DismissDialogRunnable implements Runnable {
	
	final BaseVideoEditorActivity activity;
	final int id;

	DismissDialogRunnable(BaseVideoEditorActivity activity, int i) {
		this.activity = activity;
		this.id = i;
	}

	/**
	 * Dismisses the dialog whose id was captured when this was created.
	 */
	public void run() {
		this.activity.dismissDialogSafely(this.id);
	}
}
