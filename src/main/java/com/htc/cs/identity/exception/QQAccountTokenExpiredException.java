/*
 * Model exception for an expired QQ account token, with a caller-supplied message and an optional
 * cause passed to the parent.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.ModelException;

public class QQAccountTokenExpiredException extends ModelException {

    private static final long serialVersionUID = 1L;

    public QQAccountTokenExpiredException(String message) {
        super(message);
    }

    public QQAccountTokenExpiredException(String message, Throwable cause) {
        super(message, cause);
    }

}
