package com.htc.videoengine.interfaces;

/**
 * Told why the controller failed.
 */
public interface i {
    void onError(IController controller, Exception exception);
}
