package com.htc.trimslow.activity;

import com.htc.trimslow.utils.Log;
import com.htc.trimslow.widget.Trimmer;

class TrimmerSeekListener implements Trimmer.OnTrimmerSeekListener {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;
	/**
	 * Set only when a seek began during playback; cleared on seek end.
	 */
	private boolean mResumePlayWhileSeek;

	TrimmerSeekListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	public void onSeek(long progress) {
		this.this$0.onBeforeSeek(progress);
		this.this$0.seekTo(progress);
	}

	public void onSeekBegin() {
		Log.d(BaseVideoEditorActivity.TAG, "+++ onSeekBegin()");
		// Play is disabled during a drag so it cannot start mid-seek.
		this.this$0.mButtonPlayback.setEnabled(false);
		if (this.this$0.isPlaying()) {
			this.mResumePlayWhileSeek = true;
			this.this$0.pausePlay();
		}
		Log.d(BaseVideoEditorActivity.TAG, "--- onSeekBegin()");
	}

	public void onSeekEnd() {
		Log.d(BaseVideoEditorActivity.TAG, "+++ onSeekEnd()");
		Log.d(BaseVideoEditorActivity.TAG, "mResumePlayWhileSeek: " + this.mResumePlayWhileSeek);
		// Play resumes only if it was playing at seek start and shouldSeekEndResumePlay agrees.
		if (this.mResumePlayWhileSeek) {
			this.mResumePlayWhileSeek = false;
			if (this.this$0.shouldSeekEndResumePlay()) {
				this.this$0.startPlay();
			}
		}
		this.this$0.mButtonPlayback.setEnabled(true);
		Log.d(BaseVideoEditorActivity.TAG, "--- onSeekEnd()");
	}
}
