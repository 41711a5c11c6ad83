/*
 * Model exception for an absent password, with a fixed message and an optional wrapped cause
 * passed to the parent.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.ModelException;

public class MissingPasswordException
        extends
        ModelException {

    private static final long serialVersionUID = 1L;

    public MissingPasswordException() {
        super("Missing password.");
    }

    public MissingPasswordException(Throwable cause) {
        super("Missing password", cause);
    }

}
