/*
 * A layout that watches its children's touches and takes over a gesture that ends with a mainly
 * vertical move. It records the down position; on up, if the vertical distance beats the
 * horizontal one and exceeds the system touch slop, it passes the up event to the listener and
 * intercepts. All other events go to the default intercept logic.
 */
package com.htc.zero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class ContainerView extends RelativeLayout {

	public ContainerView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ContainerView(Context context, AttributeSet attr) {
		super(context, attr);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ContainerView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private float mX;
	private float mY;

	private int mTouchSlop;

	private DispatchDrawerHandlerListener mDispatchDrawerHandlerListener = null;

	public void setDispatchDrawerHandlerListener(
			DispatchDrawerHandlerListener listener) {
		mDispatchDrawerHandlerListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case (MotionEvent.ACTION_DOWN):
			mX = ev.getX();
			mY = ev.getY();
			break;

		case (MotionEvent.ACTION_UP):
			// Example: down at (100,200) and up at (110,260) give xDiff 10 and yDiff 60; with a
			// slop below 60 the event is intercepted even when no listener is set.
			int xDiff = (int) (mX - ev.getX());
			int yDiff = (int) (mY - ev.getY());
			yDiff = Math.abs(yDiff);
			xDiff = Math.abs(xDiff);

			if (yDiff > xDiff) {
				if (yDiff > mTouchSlop) {
					if (mDispatchDrawerHandlerListener != null) {
						mDispatchDrawerHandlerListener.dispatchDrawerHandler(ev);
					}
					return true;
				}
			}
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}
}
