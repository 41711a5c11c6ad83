package com.htc.videoengine.interfaces;

/**
 * Told when a suspended node has resumed, or why it could not.
 */
public interface OnNodeResumedListener {
    void onResumed(ISourceNode node);
    void onResumeError(ISourceNode node, Exception exception);
}
