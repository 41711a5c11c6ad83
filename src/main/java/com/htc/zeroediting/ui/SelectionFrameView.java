/*
 * An image view whose visibility follows its activated state: shown when activated and GONE,
 * taking no layout space, otherwise; the constructors only pass through to ImageView.
 */
package com.htc.zeroediting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SelectionFrameView extends ImageView {

	public SelectionFrameView(Context context) {
        super(context);
    }
	
	public SelectionFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public SelectionFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public void setActivated(boolean value) {
		super.setActivated(value);
		if (value) {
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}
}
