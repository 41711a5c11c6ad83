package com.htc.zero.gateway;

/**
 * Result of a collaboration change (join, remove clips): the server's answer, null on failure.
 */
public interface CollaborationChangeListener {

    void onComplete(String response);

    void onServerMessage(int serverCode, String serverMessage);
}
