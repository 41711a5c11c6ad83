package com.htc.cs.dm.config;

/**
 * The device-management service could not give the configuration.
 */
public class DMException extends Exception {

    private static final long serialVersionUID = 1L;

    public DMException(String message) {
        super(message);
    }

    public DMException(String message, Throwable cause) {
        super(message, cause);
    }
}
