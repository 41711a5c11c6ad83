/*
 * Unexpected-category failure involving an account, with a caller-supplied message and an optional
 * cause passed straight to the parent.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.UnexpectedException;

public class UnexpectedAccountException extends UnexpectedException {

    private static final long serialVersionUID = 1L;

    public UnexpectedAccountException(String message) {
        super(message);
    }

    public UnexpectedAccountException(String message, Throwable cause) {
        super(message, cause);
    }

}
