package com.htc.trimslow.activity;

import android.content.DialogInterface;

class FinishEditorClickListener implements DialogInterface.OnClickListener {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	FinishEditorClickListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Dialog button whose only action is to finish the activity.
	 */
	public void onClick(DialogInterface dialog, int which) {
		this.this$0.finish();
	}
}
