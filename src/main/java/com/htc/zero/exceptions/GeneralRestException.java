/*
 * Checked exception that carries a status code and an error text. Only the three-argument
 * constructor fills them in, and getMessage is built from those two values alone.
 */
package com.htc.zero.exceptions;

public class GeneralRestException extends Exception {
    private static final long serialVersionUID = 537411146613431224L;
    private int responseCode = 0;
    private String errorString;

    public GeneralRestException(String detailMessage) {
        super(detailMessage);
    }

    public GeneralRestException(String detailMessage, String errMessage, int statusCode) {
        super(detailMessage);
        this.responseCode = statusCode;
        this.errorString = errMessage;
    }

    public GeneralRestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getErrorMessage() {
        return errorString;
    }

    /**
     * Replaces the detail message entirely: after the one- or two-argument constructor this
     * returns "Status code::0, response::null", and the text passed in never appears.
     */
    @Override
    public String getMessage() {
        return "Status code::" + this.getResponseCode() + ", response::" + this.getErrorMessage();
    }
}
