/*
 * Handles player errors by telling a missing source file apart from one that exists but failed to
 * load.
 */
package com.htc.trimslow.activity;

import com.htc.lib1.exo.wrap.IPlayer;
import com.htc.trimslow.R;
import com.htc.trimslow.utils.Log;

import java.io.File;

class VideoErrorListener implements IPlayer.OnErrorListener {
	
	final BaseVideoEditorActivity activity;

	VideoErrorListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	public boolean onError(int what, int extra) {
		Log.d(BaseVideoEditorActivity.TAG, "+++ VideoPlayer onError() - what: " + what + "  extra: " + extra);
		// If the file still exists, the loading error dialog is shown. If not, a storage-removed
		// toast is shown and the activity finishes.
		if (new File(this.activity.mFilePath).exists()) {
			this.activity.showLoadingErrorDialog();
		} else {
			this.activity.showToast(this.activity.getString(R.string.error_sdcard_removed));
			this.activity.finish();
		}
		Log.d(BaseVideoEditorActivity.TAG, "--- VideoPlayer onError()");
		// Returns false in both cases.
		return false;
	}
}
