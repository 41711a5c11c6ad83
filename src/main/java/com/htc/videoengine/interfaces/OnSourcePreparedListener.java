package com.htc.videoengine.interfaces;

/**
 * Told when a source node has prepared, or why it could not.
 */
public interface OnSourcePreparedListener {
    void onPrepared(ISourceNode node);
    void onPrepareError(ISourceNode node, Exception exception);
}
