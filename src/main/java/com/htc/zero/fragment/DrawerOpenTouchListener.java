/*
 * Sends touches to the fragment's drawer handler only while the drawer is open. It then consumes
 * them unless overScroll is set. When the drawer is closed, it returns false.
 */
package com.htc.zero.fragment;

import android.view.MotionEvent;
import android.view.View;

class DrawerOpenTouchListener implements View.OnTouchListener {
	DrawerOpenTouchListener(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean r = false;
		if (outer.isDrawerOpened()) {
			outer.drawerTouchHandler(event);
			r = !outer.overScroll;
		}
		return r;
	}

	final CollaborationViewerFragment outer;
}
