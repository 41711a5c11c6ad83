package com.htc.videoengine.interfaces;

/**
 * Told when the controller has stopped.
 */
public interface n {
    void onStopped(IController controller);
}
