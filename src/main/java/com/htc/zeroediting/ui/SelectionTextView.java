/*
 * A text view whose text color follows its activated state: the theme's category color when
 * activated, white otherwise.
 */
package com.htc.zeroediting.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.htc.zeroediting.util.ThemeColorsUtils;

public class SelectionTextView extends TextView {
	private Context mContext;
    private int mSelectedColor;
	
	public SelectionTextView(Context context) {
        super(context);
        mContext = context;
    }
	
	public SelectionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

	public SelectionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
	
	@Override
	public void setActivated(boolean value) {
		// The color is read again on every call instead of being cached at construction, so the
		// current theme value is always used; mContext is set by every constructor.
		mSelectedColor = ThemeColorsUtils.getCategoryColorI(mContext);
		super.setActivated(value);
		if (value) {
			setTextColor(mSelectedColor);
		} else {
			setTextColor(Color.WHITE);
		}
	}
}
