package com.htc.trimslow.activity;

import com.htc.trimslow.utils.Log;
import com.htc.trimslow.widget.VideoView;

class PlayProgressListener extends VideoView.OnProgressListener {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	PlayProgressListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Each tick updates the progress display first, then onRefreshPlaying gets the same value.
	 */
	public void onProgress(int progress) {
		this.this$0.updateProgress(progress);
		this.this$0.onRefreshPlaying(progress);
	}

	public void onComplete() {
		Log.d(BaseVideoEditorActivity.TAG, "+++ VideoPlayer onCompletion()");
		this.this$0.onProgressComplete();
		Log.d(BaseVideoEditorActivity.TAG, "--- VideoPlayer onCompletion()");
	}
}
