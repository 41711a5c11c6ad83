/*
 * Model exception for rejected credentials, built with the same fixed message whether or not a
 * cause is wrapped.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.ModelException;

public class InvalidCredentialsException
        extends
        ModelException {

    private static final long serialVersionUID = 1L;

    public InvalidCredentialsException() {
        super("Invalid credentials.");
    }

    public InvalidCredentialsException(Throwable cause) {
        super("Invalid credentials.", cause);
    }

}
