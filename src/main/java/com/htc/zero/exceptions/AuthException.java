/*
 * Checked exception with no fields of its own; its four constructors pass a message, a cause, both
 * or nothing straight to Exception.
 */
package com.htc.zero.exceptions;

public class AuthException extends Exception {
    private static final long serialVersionUID = -4219182779048281582L;

    public AuthException() {
        super();
    }

    public AuthException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AuthException(String detailMessage) {
        super(detailMessage);
    }

    public AuthException(Throwable throwable) {
        super(throwable);
    }

}
