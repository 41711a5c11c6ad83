package com.htc.zero.fragment;

import android.view.MotionEvent;
import android.view.View;

class CollaborationViewerFragment$18 implements View.OnTouchListener {
	CollaborationViewerFragment$18(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	/**
	 * Lets the drawer see every touch but never consumes it.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		outer.drawerTouchHandler(event);

		return false;
	}

	final CollaborationViewerFragment outer;
}
