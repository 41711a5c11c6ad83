package com.htc.zero.gateway;

/**
 * Result of an abuse report (the callers' build names it a).
 */
public interface a {

    void onComplete();

    void onError(int errorCode, String errorMessage);

    void onServerMessage(int serverCode, String serverMessage);
}
