package com.htc.videoengine.interfaces;

/**
 * Told why the controller failed.
 */
public interface OnErrorListener {
    void onError(IController controller, Exception exception);
}
