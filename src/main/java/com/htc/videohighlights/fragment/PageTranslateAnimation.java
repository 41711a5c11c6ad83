/*
 * TranslateAnimation that computes each frame's translation and then hands the same interpolated
 * time and Transformation to an optional listener. The listener can read or further change the
 * frame. Its constructors mirror TranslateAnimation's own.
 */
package com.htc.videohighlights.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class PageTranslateAnimation extends TranslateAnimation {
    public static final String LOG_TAG = "MyTranslateAnimation";

    /**
     * While this is null, frames are only translated; setAnimatingListner can replace it or clear
     * it with null at any time.
     */
    private PageTranslateAnimation$AnimatingListner mAnimatingListner = null;

    public PageTranslateAnimation(float fromXDelta, float toXDelta,
            float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }

    public PageTranslateAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageTranslateAnimation(int fromXType, float fromXValue, int toXType,
            float toXValue, int fromYType, float fromYValue, int toYType,
            float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue,
                toYType, toYValue);
    }

    public void setAnimatingListner(PageTranslateAnimation$AnimatingListner l) {
        mAnimatingListner = l;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The superclass runs first, so t already holds this frame's translation when the listener
        // sees it, and anything the listener adds is applied on top.
        super.applyTransformation(interpolatedTime, t);
        if (this.mAnimatingListner != null) {
            mAnimatingListner.applyTransformation(interpolatedTime, t);
        }
    }

}
