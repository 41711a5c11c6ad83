package com.htc.videoengine.interfaces;

/**
 * Told when the controller has stopped.
 */
public interface OnStoppedListener {
    void onStopped(IController controller);
}
