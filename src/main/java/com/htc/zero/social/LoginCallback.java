package com.htc.zero.social;

/**
 * Result of FacebookWrapper.Login: signed in, or the login was cancelled or failed.
 */
public interface LoginCallback {
    void onComplete();

    void onCancel();
}
