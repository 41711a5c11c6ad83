package com.htc.trimslow.activity;

import android.view.View;

import com.htc.trimslow.utils.Log;

class BaseVideoEditorActivity$23 implements View.OnClickListener {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;

	BaseVideoEditorActivity$23(BaseVideoEditorActivity this$0) {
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
