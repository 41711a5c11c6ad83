package com.htc.videoengine.interfaces;

/**
 * A node the controller manages over the timeline: sources and transforms. The controller keeps
 * them by id and retires, suspends or preloads them by their range.
 */
public interface IManagedNode extends INode {
    long getDuration();
    boolean isSuspendable();
    /**
     * True for a node that holds a scarce resource such as a hardware decoder.
     */
    boolean isCriticalResource();
}
