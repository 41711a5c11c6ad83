/*
 * Adapts the fragment to DispatchDrawerHandlerListener by passing each motion event to
 * drawerTouchHandler.
 */
package com.htc.zero.fragment;

import android.view.MotionEvent;

class DrawerHandlerDispatcher implements com.htc.zero.view.DispatchDrawerHandlerListener {
	DrawerHandlerDispatcher(CollaborationViewerFragment fragment) {
		outer = fragment;
	}

	public void dispatchDrawerHandler(MotionEvent ev) {
		outer.drawerTouchHandler(ev);
	}

	final CollaborationViewerFragment outer;
}
