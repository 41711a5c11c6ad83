/*
 * Passes every touch to the fragment's drawer handler and always returns true, so the view's own
 * touch handling never runs.
 */
package com.htc.zero.fragment;

import android.view.MotionEvent;
import android.view.View;

class DrawerTouchConsumingListener implements View.OnTouchListener {
	DrawerTouchConsumingListener(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public boolean onTouch(View v, MotionEvent motionEvent) {
		outer.drawerTouchHandler(motionEvent);
		return true;
	}

	final CollaborationViewerFragment outer;
}
