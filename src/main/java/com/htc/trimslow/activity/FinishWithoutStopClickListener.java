/*
 * Dialog button handler that finishes the activity without first stopping playback, unlike
 * StopPlaybackFinishClickListener.
 */
package com.htc.trimslow.activity;

import android.content.DialogInterface;

class FinishWithoutStopClickListener implements DialogInterface.OnClickListener {

	final BaseVideoEditorActivity activity;

	FinishWithoutStopClickListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
