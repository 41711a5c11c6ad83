/*
 * Done-button handler that stops the preview and hands the edit over to the background task.
 */
package com.htc.trimslow.activity;

import android.view.View;

import com.htc.trimslow.utils.Log;

class DoneEditWorkClickListener implements View.OnClickListener {
	
	final BaseVideoEditorActivity activity;

	DoneEditWorkClickListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Log.d(BaseVideoEditorActivity.TAG, "+++ doneEditWork()");
		this.activity.pausePlay();
		// Playback is paused and the player's codec released before the edit task is started.
		this.activity.mVideoPlayer.releaseCodec();
		this.activity.startVideoEditTask();
		Log.d(BaseVideoEditorActivity.TAG, "--- doneEditWork()");
	}
}
