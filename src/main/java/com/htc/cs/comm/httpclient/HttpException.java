/*
 * Checked exception for a non-2xx answer that keeps the status code next to the message; error
 * readers return it and getResult rethrows it. toString shows both, for example "HttpException:
 * statusCode=404, null" when there is no message.
 */
package com.htc.cs.comm.httpclient;

/**
 * The server answered with an error status.
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private int mStatusCode;

    public HttpException(int statusCode) {
        this(statusCode, null);
    }

    public HttpException(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public HttpException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": statusCode=" + mStatusCode + ", " + getMessage();
    }
}
