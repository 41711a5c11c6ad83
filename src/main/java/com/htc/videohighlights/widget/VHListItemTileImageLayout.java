/*
 * Centres each child inside a tile-image list item. onMeasure measures every child against this
 * view's own specs before the superclass measures. onLayout then repositions each child in the
 * middle of the container.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.htc.lib1.cc.widget.HtcListItemTileImage;

public class VHListItemTileImageLayout extends HtcListItemTileImage {

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int N = getChildCount();
        for (int i = 0; i < N; i++) {
            measureChild(getChildAt(i),widthMeasureSpec,heightMeasureSpec);
        }
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// The superclass lays out first, so the centring below has the last word.
		super.onLayout(changed, l, t, r, b);

		int N = getChildCount();
		for (int i = 0; i < N; i++) {
			final View child = getChildAt(i);   
	        final int width = child.getMeasuredWidth();  
	        final int height = child.getMeasuredHeight();  
	        // Coordinates are relative to this view, so r - l is its width: a 100-wide container
	        // and a 60-wide child give left (100 - 60) / 2 = 20. A child wider than the container
	        // gets a negative left and overhangs both sides equally.
	        final int left = (r - l - width) / 2;  
	        final int top = (b - t - height) / 2;  
	        child.layout(left, top, left + width, top + height);   
			
		}
		
	}

	public VHListItemTileImageLayout(Context context) {
		super(context);
	}

	public VHListItemTileImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VHListItemTileImageLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
}
