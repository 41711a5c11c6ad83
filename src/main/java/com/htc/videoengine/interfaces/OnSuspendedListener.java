package com.htc.videoengine.interfaces;

/**
 * Told when the controller has suspended.
 */
public interface OnSuspendedListener {
    void onSuspended(IController controller);
}
