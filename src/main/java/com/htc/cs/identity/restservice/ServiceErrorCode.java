package com.htc.cs.identity.restservice;

/**
 * Error codes in the JSON error body ("Code") of the identity services.
 */
public enum ServiceErrorCode {
    Unknown(0),
    InvalidCredentials(1),
    TokenExpired(2),
    WrongDataCenter(3),
    InvalidFacebookToken(4),
    InvalidGoogleToken(5);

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
