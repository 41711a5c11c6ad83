/*
 * Static helpers for drag-resizing list rows: a fixed shrink factor, measuring a view group's
 * height within a size bound, and scaling an item's height to a target width.
 */
package com.mobeta.android.dslv;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.htc.media.aggregator.feed.Item;

public class DragListViewUtils {
	private final static String TAG = DragListViewUtils.class.getSimpleName();
	public static float MIN_RESIZE_FACTOR = 0.55f;
	public static int MAX_CLIP_COUNT = 16;
	
	/**
	 * Returns MIN_RESIZE_FACTOR whatever count is passed.
	 */
	public static float getResizeFactor(int count) {
		return MIN_RESIZE_FACTOR;
	}

	public static int measureViewHeight(ViewGroup v, Point size) {
		v.measure(View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(size.y, View.MeasureSpec.AT_MOST));
		return v.getMeasuredHeight();
	}

	public static int getItemDisplayHeight(Item item, int targetWidth) {
		// Keeps the item's aspect ratio: an 800x600 item at width 400 gives 300.
		return (int) ((targetWidth * item.getHeight()) / item.getWidth());
	}
}
