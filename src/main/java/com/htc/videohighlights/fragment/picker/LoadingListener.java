package com.htc.videohighlights.fragment.picker;

/**
 * Listener of a content picker's loading.
 */
public interface LoadingListener {
}
