/*
 * Model exception for an expired Sina account token, with a caller-supplied message and an
 * optional cause passed to the parent.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.ModelException;

public class SinaAccountTokenExpiredException extends ModelException {

    private static final long serialVersionUID = 1L;

    public SinaAccountTokenExpiredException(String message) {
        super(message);
    }

    public SinaAccountTokenExpiredException(String message, Throwable cause) {
        super(message, cause);
    }

}
