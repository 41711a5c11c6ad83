/*
 * Checked exception that can carry a status code and an error text besides its message. Only the
 * three-argument constructor fills them in; after any other constructor, getResponseCode returns 0
 * and getErrorMessage returns null.
 */
package com.htc.zero.exceptions;

public class GatewayException extends Exception {
    private static final long serialVersionUID = 3432487609961772271L;
    private int responseCode = 0;
    private String errorString;

    public GatewayException() {
        super();
    }

    public GatewayException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * The error text comes before the status code, which is the reverse of the field order.
     */
    public GatewayException(String detailMessage, String errMessage, int statusCode) {
        super(detailMessage);
        this.responseCode = statusCode;
        this.errorString = errMessage;
    }

    public GatewayException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public GatewayException(Throwable throwable) {
        super(throwable);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getErrorMessage() {
        return errorString;
    }

}
