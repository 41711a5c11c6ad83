package com.htc.videoengine.interfaces;

/**
 * Told when the controller has prepared.
 */
public interface j {
    void onPrepared(IController controller);
}
