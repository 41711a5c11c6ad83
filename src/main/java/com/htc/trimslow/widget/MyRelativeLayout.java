/*
 * RelativeLayout that passes its size changes, system window insets and touch events to a single
 * optional listener. It keeps the last insets so callers can read the right and bottom values as
 * margins. ISizeChangeListener supplies defaults for everything except onSizeChanged.
 */
package com.htc.trimslow.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.htc.trimslow.utils.Log;

public final class MyRelativeLayout extends RelativeLayout {
    private static final String TAG = MyRelativeLayout.class.getSimpleName();

    private final Rect mWindowInsets = new Rect();
    private OnViewContainerChangedListener mListener;

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnViewContainerChangedListener listener){
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.i(TAG, "onSizeChanged w = " + oldw + " -> " + w);
        Log.i(TAG, "onSizeChanged w = " + oldh + " -> " + h);
        // With no listener, size changes are only logged.
        if (mListener != null){
            mListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        mWindowInsets.set(insets);
        Log.i(TAG, "fitSystemWindows right = " + getRightMargin());
        Log.i(TAG, "fitSystemWindows bottom = " + getBottomMargin());
        if (mListener != null){
            mListener.onFitSystemWindowChanged(insets);
        }
        // Returning true without calling super marks the insets as consumed, so the layout applies
        // no padding for them.
        return true;
    }

    /**
     * Right inset from the last fitSystemWindows call, or 0 before any call because the Rect
     * starts empty.
     */
    public int getRightMargin(){
        return mWindowInsets != null ? mWindowInsets.right : 0;
    }

    public int getBottomMargin(){
        return mWindowInsets != null ? mWindowInsets.bottom : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the event is left unhandled and goes back up to the parent.
        return mListener != null ? mListener.onTouchEvent(event) : false;
    }

    /**
     * Receives each event the layout forwards; the result of onTouchEvent becomes the layout's own
     * touch result.
     */
    public interface OnViewContainerChangedListener{
        void postOnSizeChanged(Runnable run);
        void onSizeChanged(int w, int h, int oldw, int oldh);
        void onFitSystemWindowChanged(Rect insets);
        boolean onTouchEvent(MotionEvent event);
    }

    /** A listener for size changes only. */
    public interface ISizeChangeListener extends OnViewContainerChangedListener {
        /**
         * Runs the task at once on the calling thread instead of posting it.
         */
        default void postOnSizeChanged(Runnable run) { run.run(); }
        default void onFitSystemWindowChanged(Rect insets) {}
        /**
         * Leaves touches unhandled.
         */
        default boolean onTouchEvent(MotionEvent event) { return false; }
    }


}
