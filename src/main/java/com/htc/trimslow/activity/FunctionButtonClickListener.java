package com.htc.trimslow.activity;

import android.view.View;

import com.htc.trimslow.utils.Log;

class FunctionButtonClickListener implements View.OnClickListener {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	FunctionButtonClickListener(BaseVideoEditorActivity this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Only logs and delegates; the button's behaviour lives in onButtonFunctionClick.
	 */
	public void onClick(View v) {
		Log.d(BaseVideoEditorActivity.TAG, "+++ mButtonFunction onClick()");
		this.this$0.onButtonFunctionClick(v);
		Log.d(BaseVideoEditorActivity.TAG, "--- mButtonFunction onClick()");
	}
}
