/*
 * A SurfaceView that passes each touch event to an optional GestureDetector set from outside, then
 * to the default handling, and always reports the event as consumed.
 */
package com.htc.zeroediting.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * SurfaceView with gesture detector for handling touch events.
 */
public class PreviewSurfaceView extends SurfaceView {
    private GestureDetector mSimpleGestureDetector;
    public PreviewSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewSurfaceView(Context context) {
        this(context, null, 0);
    }

    /**
     * Passing null stops gesture forwarding, since onTouchEvent checks for it before each call.
     */
    public void setGestureListener (GestureDetector detector) {
        mSimpleGestureDetector = detector;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != mSimpleGestureDetector) {
            mSimpleGestureDetector.onTouchEvent(event);
        }
        super.onTouchEvent(event);
        // Returning true no matter what the detector or superclass did keeps the rest of the
        // gesture's events coming to this view.
        return true;
    }
}
