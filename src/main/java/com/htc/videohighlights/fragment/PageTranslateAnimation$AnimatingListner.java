/*
 * Callback given each frame's interpolated time and Transformation by PageTranslateAnimation.
 */
package com.htc.videohighlights.fragment;

import android.view.animation.Transformation;

public interface PageTranslateAnimation$AnimatingListner {
    public void applyTransformation(float interpolatedTime, Transformation t);
}
