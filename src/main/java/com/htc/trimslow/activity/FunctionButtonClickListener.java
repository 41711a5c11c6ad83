/*
 * Click listener for the function button: it logs entry and exit around a call to the activity's
 * onButtonFunctionClick and passes the clicked view through.
 */
package com.htc.trimslow.activity;

import android.view.View;

import com.htc.trimslow.utils.Log;

class FunctionButtonClickListener implements View.OnClickListener {
	
	final BaseVideoEditorActivity activity;

	FunctionButtonClickListener(BaseVideoEditorActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only logs and delegates; the button's behaviour lives in onButtonFunctionClick.
	 */
	public void onClick(View v) {
		Log.d(BaseVideoEditorActivity.TAG, "+++ mButtonFunction onClick()");
		this.activity.onButtonFunctionClick(v);
		Log.d(BaseVideoEditorActivity.TAG, "--- mButtonFunction onClick()");
	}
}
