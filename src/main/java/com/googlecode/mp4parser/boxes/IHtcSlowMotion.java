package com.googlecode.mp4parser.boxes;

/**
 * A box that marks a slow-motion recording and carries its scale.
 */
public interface IHtcSlowMotion {
    boolean isSlowMotion();

    long getSlowMotionScale();

    long getSlowMotionVersion();
}
