/*
 * Runnable that shows a message, fixed when it is created, as a long toast with the activity as
 * its context.
 */
package com.htc.trimslow.activity;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {
	
	final BaseVideoEditorActivity activity;
	final String msg;

	ShowToastRunnable(BaseVideoEditorActivity activity, String msg) {
		this.activity = activity;
		this.msg = msg;
	}

	/**
	 * Shows the captured message as a long toast.
	 */
	public void run() {
		Toast.makeText(this.activity, this.msg, Toast.LENGTH_LONG).show();
	}
}
