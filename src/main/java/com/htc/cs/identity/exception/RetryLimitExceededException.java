/*
 * Unchecked exception, so callers need not declare it, for a retry count passing its limit; the
 * message is fixed and the cause optional.
 */
package com.htc.cs.identity.exception;

public class RetryLimitExceededException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RetryLimitExceededException() {
        super("The retry times exceeds given limit.");
    }

    public RetryLimitExceededException(Throwable cause) {
        super("The retry times exceeds given limit.", cause);
    }

}
