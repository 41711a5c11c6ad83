package com.htc.videohighlights.util;

/**
 * Status of the main looper's owner, checked by SafeRunnable before it runs.
 */
public interface d {
    boolean isValid();
}
