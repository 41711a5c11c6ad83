package com.htc.videoengine.interfaces;

/**
 * Told when the controller has played to the end.
 */
public interface g {
    void onCompletion(IController controller);
}
