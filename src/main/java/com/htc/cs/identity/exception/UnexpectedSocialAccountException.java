/*
 * Common parent of the Facebook, Google, QQ and Sina unexpected errors, so one catch covers them;
 * itself an UnexpectedException with message and optional cause.
 */
package com.htc.cs.identity.exception;

import com.htc.cs.comm.workflow.UnexpectedException;

public class UnexpectedSocialAccountException extends UnexpectedException {

    private static final long serialVersionUID = 1L;

    public UnexpectedSocialAccountException(String message) {
        super(message);
    }

    public UnexpectedSocialAccountException(String message, Throwable cause) {
        super(message, cause);
    }

}
