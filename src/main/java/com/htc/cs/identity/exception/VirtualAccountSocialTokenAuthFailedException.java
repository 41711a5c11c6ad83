/*
 * Model exception for a failed social-account token authentication, built with the same fixed
 * message whether or not a cause is wrapped.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.ModelException;

public class VirtualAccountSocialTokenAuthFailedException extends ModelException {

    private static final long serialVersionUID = 1L;

    public VirtualAccountSocialTokenAuthFailedException() {
        super("Social account token auth failed.");
    }

    public VirtualAccountSocialTokenAuthFailedException(Throwable cause) {
        super("Social account token auth failed.", cause);
    }

}
