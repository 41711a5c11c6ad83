package com.htc.zero.gateway;

/**
 * Result of an abuse report.
 */
public interface AbuseReportListener {

    void onComplete();

    void onError(int errorCode, String errorMessage);

    void onServerMessage(int serverCode, String serverMessage);
}
