package com.htc.videoengine.interfaces;

/**
 * A node that can give up its resources while off the timeline and take them again.
 */
public interface ISuspendableNode {
    void suspend();
    void resume();
    void setOnResumedListener(OnNodeResumedListener listener);
}
