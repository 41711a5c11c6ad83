/*
 * Model exception for an email that is not available; both constructors use the same fixed
 * message, one also keeping the cause.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.ModelException;

public class EmailNotAvailableException
        extends
        ModelException {

    private static final long serialVersionUID = 1L;

    public EmailNotAvailableException() {
        super("Email not available.");
    }

    public EmailNotAvailableException(Throwable cause) {
        super("Email not available.", cause);
    }

}
