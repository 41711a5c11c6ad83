/*
 * Sina-specific unexpected error, caught by any handler for its parent
 * UnexpectedSocialAccountException as well.
 */
package com.htc.cs.identity.exception;

public class UnexpectedSinaException extends UnexpectedSocialAccountException {

    private static final long serialVersionUID = 2L;

    public UnexpectedSinaException(String message) {
        super(message);
    }

    public UnexpectedSinaException(String message, Throwable cause) {
        super(message, cause);
    }

}
