package com.htc.videoengine.interfaces;

/**
 * Listener for changes of the controller's duration.
 */
public interface OnDurationChangeListener {
}
