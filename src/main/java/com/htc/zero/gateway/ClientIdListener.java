package com.htc.zero.gateway;

/**
 * Result of a storage client-id request.
 */
public interface ClientIdListener {

    void onSuccess(String clientId);

    void onFail();

    void onServerMessage(int serverCode, String serverMessage);
}
