package com.htc.videoengine.interfaces;

/**
 * Result of IVisualSourceNode.pull: the frame time reached and whether the frame is ready.
 */
public interface IVisualPullCallback {
    void callback(ISourceNode node, long pts, IVisualSourceNode$PullState state);
}
