package com.htc.zero.gateway;

/**
 * Answer to a follow request: the follow status the server set (following, or requested for a
 * private account), or the failure.
 */
public interface FollowRequestListener {

    void onComplete(int status);

    void onError(int errorCode, String errorMessage);

    void onServerMessage(int serverCode, String serverMessage);
}
