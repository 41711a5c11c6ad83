package com.htc.videoengine.interfaces;

/**
 * A node that lasts over the timeline: sources and transforms (IManagedNode under its shipped
 * name).
 */
public interface s extends IManagedNode {
}
