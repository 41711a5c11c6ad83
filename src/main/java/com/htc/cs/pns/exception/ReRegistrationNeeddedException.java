/*
 * Exception type built on ModelException rather than UnexpectedException, passing a detail message
 * and optional cause straight to the base constructor.
 */
package com.htc.cs.pns.exception;

import com.htc.cs.comm.workflow.ModelException;

public class ReRegistrationNeeddedException extends ModelException {

    private static final long serialVersionUID = 1L;

    public ReRegistrationNeeddedException(String detailMessage) {
        super(detailMessage);
    }

    public ReRegistrationNeeddedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
