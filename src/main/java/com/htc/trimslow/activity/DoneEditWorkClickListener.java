package com.htc.trimslow.activity;

import android.view.View;

import com.htc.trimslow.utils.Log;

class DoneEditWorkClickListener implements View.OnClickListener {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	DoneEditWorkClickListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Order: pause, free the player's codec, then start the edit task; the player is not resumed
	 * here.
	 */
	public void onClick(View v) {
		Log.d(BaseVideoEditorActivity.TAG, "+++ doneEditWork()");
		this.this$0.pausePlay();
		this.this$0.mVideoPlayer.releaseCodec();
		this.this$0.startVideoEditTask();
		Log.d(BaseVideoEditorActivity.TAG, "--- doneEditWork()");
	}
}
