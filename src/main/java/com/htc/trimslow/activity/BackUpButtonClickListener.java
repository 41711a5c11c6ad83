/*
 * Click handler for the back-up button that finishes the editor activity, logging entry and exit
 * under the activity's tag.
 */
package com.htc.trimslow.activity;

import android.view.View;

import com.htc.trimslow.utils.Log;

class BackUpButtonClickListener implements View.OnClickListener {
	
	final BaseVideoEditorActivity activity;

	BackUpButtonClickListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Log.d(BaseVideoEditorActivity.TAG, "+++ mBackUpButton onClick()");
		this.activity.finish();
		Log.d(BaseVideoEditorActivity.TAG, "--- mBackUpButton onClick()");
	}
}
