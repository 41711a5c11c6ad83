/*
 * Unexpected-category failure during execution, with a caller-supplied message and an optional
 * cause passed straight to the parent class.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.UnexpectedException;

public class UnexpectedExecutionException
        extends
        UnexpectedException {

    private static final long serialVersionUID = 1L;

    public UnexpectedExecutionException(String message) {
        super(message);
    }

    public UnexpectedExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

}
