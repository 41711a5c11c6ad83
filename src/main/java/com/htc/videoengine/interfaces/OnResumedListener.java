package com.htc.videoengine.interfaces;

/**
 * Told when the controller has resumed after a suspend.
 */
public interface OnResumedListener {
    void onResumed(IController controller);
}
