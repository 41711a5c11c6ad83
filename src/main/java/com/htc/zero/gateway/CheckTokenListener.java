package com.htc.zero.gateway;

/**
 * Result of a storage refresh-token check: valid, or not valid together with the client id a
 * new token must be issued to.
 */
public interface CheckTokenListener {

    void onSuccess(boolean isValid, String clientId);

    void onFail();

    void onServerMessage(int serverCode, String serverMessage);
}
