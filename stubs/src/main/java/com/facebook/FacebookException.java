// Stand-in for the Facebook Android SDK 3.x: FacebookException, a failed Facebook operation.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
