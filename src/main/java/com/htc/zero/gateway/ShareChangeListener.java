package com.htc.zero.gateway;

/**
 * Answer of a share request (create, delete): the server's answer, a failure with its status, or a
 * server message (4 server error, 5 upgrade required, 6 account banned).
 */
public interface ShareChangeListener {

    void onComplete(String response);

    void onFail(int statusCode, String response);

    void onServerMessage(int serverCode, String serverMessage);
}
