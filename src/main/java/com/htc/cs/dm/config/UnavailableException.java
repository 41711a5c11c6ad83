package com.htc.cs.dm.config;

/**
 * The device-management service is not available; the reason comes as a code and JSON.
 */
public class UnavailableException extends DMException {

    private static final long serialVersionUID = 1L;

    private final int mReasonCode;
    private final String mReasonJson;

    public UnavailableException(int reasonCode, String reasonJson, String message) {
        super(message);
        mReasonCode = reasonCode;
        mReasonJson = reasonJson;
    }

    public int getReasonCode() {
        return mReasonCode;
    }

    public String getReasonJson() {
        return mReasonJson;
    }
}
