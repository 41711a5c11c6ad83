package com.htc.trimslow.activity;

import com.htc.trimslow.utils.Log;
import com.htc.trimslow.widget.Trimmer;

/**
 * Links trimmer drags to the player. During a seek, the play button is disabled and playback is
 * paused; afterwards playback resumes if the seek had interrupted it.
 */
class TrimmerSeekListener implements Trimmer.OnTrimmerSeekListener {
	
	final BaseVideoEditorActivity activity;
	/**
	 * Set only when a seek pauses running playback; onSeekEnd reads it and clears it.
	 */
	private boolean mResumePlayWhileSeek;

	TrimmerSeekListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	public void onSeek(long progress) {
		// onBeforeSeek sees the target position before seekTo moves the player.
		this.activity.onBeforeSeek(progress);
		this.activity.seekTo(progress);
	}

	public void onSeekBegin() {
		Log.d(BaseVideoEditorActivity.TAG, "+++ onSeekBegin()");
		this.activity.mButtonPlayback.setEnabled(false);
		if (this.activity.isPlaying()) {
			this.mResumePlayWhileSeek = true;
			this.activity.pausePlay();
		}
		Log.d(BaseVideoEditorActivity.TAG, "--- onSeekBegin()");
	}

	public void onSeekEnd() {
		Log.d(BaseVideoEditorActivity.TAG, "+++ onSeekEnd()");
		Log.d(BaseVideoEditorActivity.TAG, "mResumePlayWhileSeek: " + this.mResumePlayWhileSeek);
		// The flag is cleared before the shouldSeekEndResumePlay check, so a later seek cannot
		// resume from stale state. Playback restarts only if this seek paused it and the activity
		// still allows it.
		if (this.mResumePlayWhileSeek) {
			this.mResumePlayWhileSeek = false;
			if (this.activity.shouldSeekEndResumePlay()) {
				this.activity.startPlay();
			}
		}
		// The button is re-enabled last, after any resume.
		this.activity.mButtonPlayback.setEnabled(true);
		Log.d(BaseVideoEditorActivity.TAG, "--- onSeekEnd()");
	}
}
