package com.htc.videoengine.interfaces;

/**
 * Told when the controller has suspended.
 */
public interface o {
    void onSuspended(IController controller);
}
