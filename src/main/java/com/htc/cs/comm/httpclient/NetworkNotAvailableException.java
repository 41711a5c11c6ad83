package com.htc.cs.comm.httpclient;

/**
 * The device has no network connection.
 */
public class NetworkNotAvailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public NetworkNotAvailableException(String message) {
        super(message);
    }
}
