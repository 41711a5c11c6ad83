/*
 * Checked exception with no added fields or logic; its four constructors forward message and cause
 * unchanged to Exception.
 */
package com.htc.zeroediting.exception;

public class NoContentException extends Exception {

    /**
     * Constructor
     */
    public NoContentException() {
        super();
    }

    /**
     * Constructor
     */
    public NoContentException(String message) {
        super(message);
    }

    /**
     * Constructor
     */
    public NoContentException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor
     */
    public NoContentException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A fixed serialization id keeps serialized instances readable while the class shape stays the
     * same.
     */
    private static final long serialVersionUID = 1L;
}
