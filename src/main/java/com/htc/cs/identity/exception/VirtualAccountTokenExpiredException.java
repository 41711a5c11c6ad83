/*
 * Model exception for an expired virtual-account token, with a caller-supplied message and an
 * optional cause passed to the parent.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.ModelException;

public class VirtualAccountTokenExpiredException extends ModelException {

    private static final long serialVersionUID = 1L;

    public VirtualAccountTokenExpiredException(String message) {
        super(message);
    }

    public VirtualAccountTokenExpiredException(String message, Throwable cause) {
        super(message, cause);
    }

}
