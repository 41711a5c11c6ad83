package com.htc.cs.comm.workflow;

/**
 * A failure the model does not expect (network, I/O, server errors ...).
 */
public class UnexpectedException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnexpectedException(String message) {
        super(message);
    }

    public UnexpectedException(String message, Throwable cause) {
        super(message, cause);
    }
}
