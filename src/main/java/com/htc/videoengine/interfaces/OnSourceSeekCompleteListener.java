package com.htc.videoengine.interfaces;

/**
 * Told where a seek of a source node landed, or why it failed.
 */
public interface OnSourceSeekCompleteListener {
    void onSeekComplete(ISourceNode node, long time);
    void onSeekError(ISourceNode node, Exception exception);
}
