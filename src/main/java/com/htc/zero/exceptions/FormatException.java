package com.htc.zero.exceptions;

/**
 * Checked exception for input that does not match an expected format.
 */
public class FormatException extends Exception {
    private static final long serialVersionUID = 1458542573518154888L;

    public FormatException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FormatException(String detailMessage) {
        super(detailMessage);
    }

    public FormatException(Throwable throwable) {
        super(throwable);
    }

}
