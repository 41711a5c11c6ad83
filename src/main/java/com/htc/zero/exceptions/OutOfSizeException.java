/*
 * Checked exception with only message, and message-plus-cause, constructors; it adds no state to
 * Exception.
 */
package com.htc.zero.exceptions;

public class OutOfSizeException extends Exception {
    private static final long serialVersionUID = -5961357953971571133L;

    public OutOfSizeException(String detailMessage) {
        super(detailMessage);
    }

    public OutOfSizeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
