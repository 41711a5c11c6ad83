/*
 * Unexpected-category failure while getting regions, passing a caller-supplied message and an
 * optional cause straight to the parent.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.UnexpectedException;

public class GetRegionsFailedException
        extends
        UnexpectedException {

    private static final long serialVersionUID = 1L;

    public GetRegionsFailedException(String message) {
        super(message);
    }

    public GetRegionsFailedException(String message, Throwable cause) {
        super(message, cause);
    }

}
