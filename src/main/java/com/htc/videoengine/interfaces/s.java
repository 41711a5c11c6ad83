package com.htc.videoengine.interfaces;

/**
 * A node that lasts over the timeline: sources and transforms.
 */
public interface s extends INode {
    long getDuration();
    boolean isSuspendable();
    /**
     * True for a node that holds a scarce resource such as a hardware decoder.
     */
    boolean isCriticalResource();
}
