/*
 * An ImageView subclass whose requestLayout override only delegates to ImageView; its constructors
 * forward to the matching ImageView constructors.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VHWrapImageView extends ImageView {
	
	@Override
    public void requestLayout() {
        super.requestLayout();
    }

    public VHWrapImageView(Context context) {
        super(context);
    }

    public VHWrapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VHWrapImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
