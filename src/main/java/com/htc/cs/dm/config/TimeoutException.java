package com.htc.cs.dm.config;

/**
 * The device-management service did not answer in time.
 */
public class TimeoutException extends DMException {

    private static final long serialVersionUID = 1L;

    public TimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
