package com.htc.zero.utils;

/** The three steps StopLoadingAnimationWrapper.stop runs, in this order. */
public interface ae {

    void prologue();

    void doAnimate();

    void epilogue();
}
