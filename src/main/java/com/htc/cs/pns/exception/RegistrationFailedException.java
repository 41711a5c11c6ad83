/*
 * Exception type extending UnexpectedException; its two constructors only forward the detail
 * message and optional cause to the base class.
 */
package com.htc.cs.pns.exception;

import com.htc.cs.comm.workflow.UnexpectedException;

public class RegistrationFailedException extends UnexpectedException {
    private static final long serialVersionUID = 1L;

    public RegistrationFailedException(String detailMessage) {
        super(detailMessage);
    }

    public RegistrationFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
