/*
 * Model exception for a rejected Facebook access token, built with the same fixed message whether
 * or not a cause is wrapped.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.ModelException;

public class InvalidFacebookTokenException
        extends
        ModelException {

    private static final long serialVersionUID = 1L;

    public InvalidFacebookTokenException() {
        super("Invalid Facebook accesstoken.");
    }

    public InvalidFacebookTokenException(Throwable cause) {
        super("Invalid Facebook accesstoken.", cause);
    }

}
