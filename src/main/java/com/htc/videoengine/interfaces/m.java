package com.htc.videoengine.interfaces;

/**
 * Told when a seek of the controller has completed.
 */
public interface m {
    void onSeekComplete(IController controller);
}
