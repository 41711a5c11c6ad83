/*
 * A relative layout that moves each touch vertically onto the centre line of the child tagged
 * "cmd_bar_seekbar", so a press at any height reaches the seek bar.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class VHSeekBarContainer extends RelativeLayout {

	View mSeekbar = null;
	int mSeekTop = 0;
	int mSeekHeight = 0;
	public VHSeekBarContainer(Context context) {
		super(context);
	}

	
	public VHSeekBarContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public VHSeekBarContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		int currentTouchY = (int) ev.getY();
		// The tagged child is searched for on each touch until it is found; its top and height are
		// read once, at that moment.
		if (mSeekbar == null) {
			View t = findViewWithTag("cmd_bar_seekbar");
			
			if (t != null)
			{
				mSeekbar = t;
				mSeekTop = mSeekbar.getTop();
				mSeekHeight = mSeekbar.getHeight();
			}
		}
		
		// Move every touch vertically onto the middle of the seek bar
		if (mSeekTop > 0 && mSeekHeight > 0) {
			// Example: a bar with top 40 and height 20 has its centre at 50, so a touch at y 10
			// shifts by +40. A bar whose top is 0 gets no shift.
			int offset = mSeekTop + mSeekHeight/2 - currentTouchY;
			ev.offsetLocation(0, offset);
		}
		
		super.dispatchTouchEvent(ev);
		return true;
	}

}
