/*
 * Exception type that hands its detail message and optional cause unchanged to the matching
 * UnexpectedException constructor, adding no fields or behavior.
 */
package com.htc.cs.pns.exception;

import com.htc.cs.comm.workflow.UnexpectedException;

public class DmPlatformImcompatibleException extends UnexpectedException {

    private static final long serialVersionUID = 1L;

    public DmPlatformImcompatibleException(String detailMessage) {
        super(detailMessage);
    }

    public DmPlatformImcompatibleException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
