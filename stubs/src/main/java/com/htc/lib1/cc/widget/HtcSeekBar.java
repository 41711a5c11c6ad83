// Stand-in for the HTC Common Control SDK: HtcSeekBar, a seek bar with a display mode.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class HtcSeekBar extends SeekBar {
    private int mDisplayMode;

    public HtcSeekBar(Context context) {
        super(context);
    }

    public HtcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDisplayMode(int mode) {
        mDisplayMode = mode;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
