/*
 * Forwards the video player's progress ticks and its completion to the editor activity and keeps
 * no state of its own.
 */
package com.htc.trimslow.activity;

import com.htc.trimslow.utils.Log;
import com.htc.trimslow.widget.VideoView;

class PlayProgressListener extends VideoView.OnProgressListener {
	
	final BaseVideoEditorActivity activity;

	PlayProgressListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	/**
	 * Each tick updates the progress display first, then onRefreshPlaying gets the same value.
	 */
	public void onProgress(int progress) {
		this.activity.updateProgress(progress);
		this.activity.onRefreshPlaying(progress);
	}

	public void onComplete() {
		Log.d(BaseVideoEditorActivity.TAG, "+++ VideoPlayer onCompletion()");
		// Completion is handed to onProgressComplete between the entry and exit logs; no final
		// progress value is sent from here.
		this.activity.onProgressComplete();
		Log.d(BaseVideoEditorActivity.TAG, "--- VideoPlayer onCompletion()");
	}
}
