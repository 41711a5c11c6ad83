/*
 * Facebook-specific unexpected error; as a subclass of UnexpectedSocialAccountException it is
 * caught by any handler for that type.
 */
package com.htc.cs.identity.exception;

public class UnexpectedFacebookException
        extends
        UnexpectedSocialAccountException {

    private static final long serialVersionUID = 2L;

    public UnexpectedFacebookException(String message) {
        super(message);
    }

    public UnexpectedFacebookException(String message, Throwable cause) {
        super(message, cause);
    }

}
