package com.htc.zero.social;

/**
 * Result of FacebookWrapper.getMyID: the user's Facebook id, or an error.
 */
public interface MyIdCallback {
    void onComplete(String id, boolean ret);

    void onError(String msg);
}
