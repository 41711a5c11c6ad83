package com.htc.videoengine.interfaces;

/**
 * Told when a seek of the controller has completed.
 */
public interface OnSeekCompleteListener {
    void onSeekComplete(IController controller);
}
