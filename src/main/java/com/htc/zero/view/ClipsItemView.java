/*
 * A row layout showing three cover images, whose ImageViews are found by resource id on first
 * request and kept. An index outside 0 to 2 throws ArrayIndexOutOfBoundsException. A lookup that
 * finds nothing stays null and is retried on the next call.
 */
package com.htc.zero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.zero.R;
import com.htc.zero.app.AppValues;

public class ClipsItemView extends RelativeLayout {
	
	private static final String TAG = String.format("[%s][%s]", 
			AppValues.TAG, ClipsItemView.class.getSimpleName());
	
	private int[] mCoverResId = {
			R.id.cover1,
			R.id.cover2,
			R.id.cover3,
	};
	private ImageView[] mCover = new ImageView[3];
	public ClipsItemView(Context context) {
		super(context);
	}
	
	public ClipsItemView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public ClipsItemView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	/**
	 * The cover at index 0 to 2, looked up once and kept.
	 */
	public ImageView getCover(int index) {
		if (mCover[index] == null) {
			mCover[index] = (ImageView) findViewById(mCoverResId[index]);
		}
		return mCover[index];
	}
}
