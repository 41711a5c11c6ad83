package com.htc.trimslow.activity;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.htc.trimslow.widget.MyRelativeLayout;

/**
 * Reacts to root layout changes. Only the fit-system-window change does any work, posting a margin
 * adjustment to the root view; the size, touch and post callbacks are no-ops.
 */
class RootContainerListener implements MyRelativeLayout.OnViewContainerChangedListener {
	
	final BaseVideoEditorActivity activity;
	final View root;

	RootContainerListener(BaseVideoEditorActivity activity, View root) {
		this.activity = activity;
		this.root = root;
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	public void onFitSystemWindowChanged(Rect rect) {
		// Posting defers the adjustment to a later message on the root view's queue instead of
		// running it inside this callback.
		this.root.post(new AdjustControlsMarginRunnable(this));
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves every touch event unconsumed.
		return false;
	}

	public void postOnSizeChanged(Runnable action) {
	}
}
