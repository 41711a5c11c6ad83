package com.htc.trimslow.activity;

import android.content.DialogInterface;

/**
 * Dialog button that halts the video player before closing the editor screen.
 */
class StopPlaybackFinishClickListener implements DialogInterface.OnClickListener {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	StopPlaybackFinishClickListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.this$0.mVideoPlayer.stopPlayback();
		this.this$0.finish();
	}
}
