package com.htc.lib1.cs.workflow;

/**
 * A failure the model does not expect.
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
