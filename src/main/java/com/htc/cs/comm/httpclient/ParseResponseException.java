package com.htc.cs.comm.httpclient;

/**
 * The response body could not be understood.
 */
public class ParseResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
