package com.htc.trimslow.activity;

import android.view.View;

import com.htc.trimslow.utils.Log;

class PlaybackButtonClickListener implements View.OnClickListener {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	PlaybackButtonClickListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	public void onClick(View v) {
		Log.d(BaseVideoEditorActivity.TAG, "+++ mButtonPlayback onClick()");
		Log.d(BaseVideoEditorActivity.TAG, "mButtonPlayIconIsPlay: " + this.this$0.mButtonPlayIconIsPlay);
		// The flag follows the icon shown: a play icon means playback is stopped, so pressing
		// starts it.
		if (this.this$0.mButtonPlayIconIsPlay) {
			this.this$0.startPlay();
		} else {
			this.this$0.pausePlay();
		}
		Log.d(BaseVideoEditorActivity.TAG, "--- mButtonPlayback onClick()");
	}
}
