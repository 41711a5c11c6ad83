package com.htc.zero.exceptions;

/**
 * Exception for input that does not match an expected format; unchecked, as posting a share
 * (which callers guard with it) declares none.
 */
public class FormatException extends RuntimeException {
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
