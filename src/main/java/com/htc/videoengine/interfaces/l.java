package com.htc.videoengine.interfaces;

/**
 * Told when the controller has resumed after a suspend.
 */
public interface l {
    void onResumed(IController controller);
}
