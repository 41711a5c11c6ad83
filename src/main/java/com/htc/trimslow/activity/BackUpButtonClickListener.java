package com.htc.trimslow.activity;

import android.view.View;

import com.htc.trimslow.utils.Log;

class BackUpButtonClickListener implements View.OnClickListener {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	BackUpButtonClickListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Back button handler: it finishes the activity and does nothing else.
	 */
	public void onClick(View v) {
		Log.d(BaseVideoEditorActivity.TAG, "+++ mBackUpButton onClick()");
		this.this$0.finish();
		Log.d(BaseVideoEditorActivity.TAG, "--- mBackUpButton onClick()");
	}
}
