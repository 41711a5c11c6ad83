/*
 * Passes every touch to the fragment's drawer handler but returns false, so the view's own touch
 * handling still gets the event.
 */
package com.htc.zero.fragment;

import android.view.MotionEvent;
import android.view.View;

class DrawerTouchPassingListener implements View.OnTouchListener {
	DrawerTouchPassingListener(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public boolean onTouch(View v, MotionEvent event) {

		outer.drawerTouchHandler(event);

		return false;
	}

	final CollaborationViewerFragment outer;
}
