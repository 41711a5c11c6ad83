package com.htc.trimslow.activity;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;
	final /* synthetic */ String val$msg;

	ShowToastRunnable(BaseVideoEditorActivity this$0, String str) {
		this.this$0 = this$0;
		this.val$msg = str;
	}

	/**
	 * Shows the captured message as a long toast; 1 is Toast.LENGTH_LONG.
	 */
	public void run() {
		Toast.makeText(this.this$0, this.val$msg, 1).show();
	}
}
