package com.htc.zero.utils;

/** The three steps StopLoadingAnimationWrapper.stop runs, in this order. */
public interface StopAnimationListener {

    void prologue();

    void doAnimate();

    void epilogue();
}
