package com.htc.zero.gateway;

/**
 * Answer to an unfollow request.
 */
public interface UnFollowListener {

    void onComplete();

    void onError(String errorMessage);

    void onServerMessage(int serverCode, String serverMessage);
}
