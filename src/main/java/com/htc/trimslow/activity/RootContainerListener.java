package com.htc.trimslow.activity;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.htc.trimslow.widget.MyRelativeLayout;

class RootContainerListener implements MyRelativeLayout.OnViewContainerChangedListener {
	
	final /* synthetic */ BaseVideoEditorActivity this$0;
	final /* synthetic */ View val$root;

	RootContainerListener(BaseVideoEditorActivity this$0, View view) {
		this.this$0 = this$0;
		this.val$root = view;
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	/**
	 * Posted rather than run inline, so the margin update runs after the current UI work finishes.
	 */
	public void onFitSystemWindowChanged(Rect rect) {
		this.val$root.post(new AdjustControlsMarginRunnable(this));
	}

	/**
	 * Returns false so touches are never consumed here.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	public void postOnSizeChanged(Runnable action) {
	}
}
