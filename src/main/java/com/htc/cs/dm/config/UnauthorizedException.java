package com.htc.cs.dm.config;

/**
 * This application may not read the configuration; the reason comes as a code and JSON.
 */
public class UnauthorizedException extends DMException {

    private static final long serialVersionUID = 1L;

    private final int mReasonCode;
    private final String mReasonJson;

    public UnauthorizedException(int reasonCode, String reasonJson, String message) {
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
