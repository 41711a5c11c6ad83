package com.htc.videoengine.interfaces;

/**
 * Told when the controller has played to the end.
 */
public interface OnCompletionListener {
    void onCompletion(IController controller);
}
