package com.htc.videoengine.interfaces;

/**
 * Told when the controller has prepared.
 */
public interface OnPreparedListener {
    void onPrepared(IController controller);
}
