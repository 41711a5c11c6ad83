/*
 * Deferred action that dismisses one activity dialog, chosen by its id, through
 * dismissDialogSafely once posted.
 */
package com.htc.trimslow.activity;

class DismissDialogRunnable implements Runnable {
	
	final BaseVideoEditorActivity activity;
	final int id;

	DismissDialogRunnable(BaseVideoEditorActivity activity, int id) {
		this.activity = activity;
		this.id = id;
	}

	public void run() {
		this.activity.dismissDialogSafely(this.id);
	}
}
