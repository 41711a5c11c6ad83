package com.htc.zero.utils;

/** Told by InLoopOutAnimationWrapper when each of its in, loop and out animations stops. */
public interface AnimationStateListener {

    void UpdateWhenInAnimateStop();

    void UpdateWhenLoopAnimateStop();

    void UpdateWhenOutAnimateStop();
}
