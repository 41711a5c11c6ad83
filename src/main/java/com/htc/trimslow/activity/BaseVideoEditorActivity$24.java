package com.htc.trimslow.activity;

import android.view.View;

import com.htc.trimslow.utils.Log;

class BaseVideoEditorActivity$24 implements View.OnClickListener {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	BaseVideoEditorActivity$24(BaseVideoEditorActivity this$0) {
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
