package com.htc.trimslow.activity;

import com.htc.lib1.exo.wrap.IPlayer;
import com.htc.trimslow.R;
import com.htc.trimslow.utils.Log;

import java.io.File;

class VideoErrorListener implements IPlayer.OnErrorListener {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	VideoErrorListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	public boolean onError(int what, int extra) {
		Log.d(BaseVideoEditorActivity.TAG, "+++ VideoPlayer onError() - what: " + what + "  extra: " + extra);
		// A missing file is taken to mean the storage was removed, so it toasts and closes instead
		// of showing the loading error dialog.
		if (new File(this.this$0.mFilePath).exists()) {
			this.this$0.showLoadingErrorDialog();
		} else {
			this.this$0.showToast(this.this$0.getString(R.string.error_sdcard_removed));
			this.this$0.finish();
		}
		Log.d(BaseVideoEditorActivity.TAG, "--- VideoPlayer onError()");
		return false;
	}
}
