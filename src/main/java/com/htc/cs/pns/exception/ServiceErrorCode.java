package com.htc.cs.pns.exception;

/**
 * Error codes in the JSON error body ("code") of the PNS server.
 */
public enum ServiceErrorCode {
    Unknown(0),
    InvalidAuthKey(1),
    TargetNotFound(2);

    private final int mValue;

    ServiceErrorCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /** The code with this number; Unknown for a number the client does not know. */
    public static ServiceErrorCode valueOf(int value) {
        for (ServiceErrorCode code : values()) {
            if (code.mValue == value) return code;
        }
        return Unknown;
    }
}
