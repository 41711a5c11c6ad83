package com.htc.zero.gateway;

/**
 * Result of storing a storage refresh token on the server.
 */
public interface SetTokenListener {

    void onSuccess();

    void onFail();

    void onServerMessage(int serverCode, String serverMessage);
}
