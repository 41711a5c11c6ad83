/*
 * Google-specific unexpected error; as a subclass of UnexpectedSocialAccountException it is caught
 * by any handler for that type.
 */
package com.htc.cs.identity.exception;

public class UnexpectedGoogleException
        extends
        UnexpectedSocialAccountException {

    private static final long serialVersionUID = 2L;

    public UnexpectedGoogleException(String message) {
        super(message);
    }

    public UnexpectedGoogleException(String message, Throwable cause) {
        super(message, cause);
    }

}
