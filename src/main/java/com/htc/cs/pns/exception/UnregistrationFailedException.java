/*
 * Exception type extending UnexpectedException; both constructors forward the detail message and,
 * when given, the cause to the base class.
 */
package com.htc.cs.pns.exception;

import com.htc.cs.comm.workflow.UnexpectedException;

public class UnregistrationFailedException extends UnexpectedException {
    private static final long serialVersionUID = 1L;

    public UnregistrationFailedException(String detailMessage) {
        super(detailMessage);
    }

    public UnregistrationFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
