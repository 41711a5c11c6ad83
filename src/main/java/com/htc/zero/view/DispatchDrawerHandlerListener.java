package com.htc.zero.view;

import android.view.MotionEvent;

/**
 * Gets the touch events that ContainerView passes on to the page's drawer handle.
 */
public interface DispatchDrawerHandlerListener {
    void dispatchDrawerHandler(MotionEvent ev);
}
