package com.htc.trimslow.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that stops playback and then finishes the activity; mVideoPlayer is not
 * null-checked here.
 */
class StopPlaybackFinishClickListener implements DialogInterface.OnClickListener {
	
	final BaseVideoEditorActivity activity;

	StopPlaybackFinishClickListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.mVideoPlayer.stopPlayback();
		this.activity.finish();
	}
}
