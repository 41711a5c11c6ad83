package com.htc.zero.utils;

/**
 * Told by HtcIndicatorHelper when new indicator types have been read for the checked paths.
 */
public interface OnIndicatorUpdateListener {
    void onIndicatorUpdate();
}
