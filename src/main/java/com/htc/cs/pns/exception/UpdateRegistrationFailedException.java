/*
 * Exception type built on UnexpectedException that adds nothing of its own, forwarding the detail
 * message and optional cause to the base class.
 */
package com.htc.cs.pns.exception;

import com.htc.cs.comm.workflow.UnexpectedException;

public class UpdateRegistrationFailedException extends UnexpectedException {
    private static final long serialVersionUID = 1L;

    public UpdateRegistrationFailedException(String detailMessage) {
        super(detailMessage);
    }

    public UpdateRegistrationFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
