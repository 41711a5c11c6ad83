/*
 * Unexpected-category input/output failure, with a caller-supplied message and an optional cause
 * passed straight to the parent class.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.UnexpectedException;

public class UnexpectedIOException
        extends
        UnexpectedException {

    private static final long serialVersionUID = 1L;

    public UnexpectedIOException(String message) {
        super(message);
    }

    public UnexpectedIOException(String message, Throwable cause) {
        super(message, cause);
    }

}
