// Stand-in for the Facebook Android SDK 3.x: FacebookRequestError, why a Graph request failed.
package com.facebook;

public final class FacebookRequestError {
    private final String mErrorMessage;

    FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + mErrorMessage + "}";
    }
}
