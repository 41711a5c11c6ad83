package com.htc.trimslow.activity;

import android.content.DialogInterface;

/**
 * Dialog button whose only action is to finish the activity; playback is not stopped here.
 */
class FinishWithoutStopClickListener implements DialogInterface.OnClickListener {

	final /* synthetic */ BaseVideoEditorActivity this$0;

	FinishWithoutStopClickListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.this$0.finish();
	}
}
