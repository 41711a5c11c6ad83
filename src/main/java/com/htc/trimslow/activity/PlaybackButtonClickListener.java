package com.htc.trimslow.activity;

import android.view.View;

import com.htc.trimslow.utils.Log;

/**
 * Play/pause toggle driven by the activity's mButtonPlayIconIsPlay flag.
 */
class PlaybackButtonClickListener implements View.OnClickListener {
	
	final BaseVideoEditorActivity activity;

	PlaybackButtonClickListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Log.d(BaseVideoEditorActivity.TAG, "+++ mButtonPlayback onClick()");
		Log.d(BaseVideoEditorActivity.TAG, "mButtonPlayIconIsPlay: " + this.activity.mButtonPlayIconIsPlay);
		// When the icon shows play, the press starts playback; otherwise it pauses. This method
		// reads the flag but never changes it.
		if (this.activity.mButtonPlayIconIsPlay) {
			this.activity.startPlay();
		} else {
			this.activity.pausePlay();
		}
		Log.d(BaseVideoEditorActivity.TAG, "--- mButtonPlayback onClick()");
	}
}
