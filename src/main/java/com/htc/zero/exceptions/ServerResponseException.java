/*
 * Checked exception with no fields of its own; its constructors accept a message, a cause or both
 * and hand them to Exception.
 */
package com.htc.zero.exceptions;

public class ServerResponseException extends Exception {
    private static final long serialVersionUID = 1458542573518154888L;

    public ServerResponseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ServerResponseException(String detailMessage) {
        super(detailMessage);
    }

    public ServerResponseException(Throwable throwable) {
        super(throwable);
    }

}
