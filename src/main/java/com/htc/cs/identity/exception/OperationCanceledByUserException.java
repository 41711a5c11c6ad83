/*
 * Model exception for an operation the user canceled, with a caller-supplied message and an
 * optional cause passed to the parent.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.ModelException;

public class OperationCanceledByUserException
        extends
        ModelException {

    private static final long serialVersionUID = 1L;

    public OperationCanceledByUserException(String message) {
        super(message);
    }

    public OperationCanceledByUserException(String message, Throwable cause) {
        super(message, cause);
    }

}
