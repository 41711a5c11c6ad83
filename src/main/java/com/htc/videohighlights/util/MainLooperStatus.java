package com.htc.videohighlights.util;

/**
 * The status of main looper which hosted Core would be released or handled
 */
public interface MainLooperStatus {

    /**
     * Return if main looper gets valid status.
     *
     * @return true: available; false: not available
     */
    public boolean isValid();
}
