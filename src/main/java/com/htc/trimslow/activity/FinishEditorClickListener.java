/*
 * Dialog button handler that only closes the editor activity, doing no playback or task cleanup of
 * its own.
 */
package com.htc.trimslow.activity;

import android.content.DialogInterface;

class FinishEditorClickListener implements DialogInterface.OnClickListener {
	
	final BaseVideoEditorActivity activity;

	FinishEditorClickListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
