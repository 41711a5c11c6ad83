/*
 * A FrameLayout that measures exactly as FrameLayout does and also writes a debug log entry on
 * each measure pass. Layout, drawing and child handling are all inherited unchanged.
 */
package com.htc.videohighlights.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class ZeroFrameLayout extends FrameLayout{
    public ZeroFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ZeroFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZeroFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Logged after super.onMeasure, so the measured size is already set when the message
        // appears.
        Log.d("ZeroFrameLayout", "onMeasure");
    }
}
