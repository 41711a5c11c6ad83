/*
 * QQ-specific unexpected error, caught by any handler for its parent
 * UnexpectedSocialAccountException.
 */
package com.htc.cs.identity.exception;

public class UnexpectedQQException extends UnexpectedSocialAccountException {

    private static final long serialVersionUID = 2L;

    public UnexpectedQQException(String message) {
        super(message);
    }

    public UnexpectedQQException(String message, Throwable cause) {
        super(message, cause);
    }

}
