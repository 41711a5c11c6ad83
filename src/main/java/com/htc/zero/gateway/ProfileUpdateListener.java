package com.htc.zero.gateway;

/**
 * Result of a profile change (profile photo, profile url).
 */
public interface ProfileUpdateListener {

    void onComplete();

    void onServerMessage(int serverCode, String serverMessage);

    void onError(String errorMessage);
}
