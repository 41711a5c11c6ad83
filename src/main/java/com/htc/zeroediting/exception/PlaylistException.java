/*
 * Checked exception with no added fields or logic; its four constructors forward message and cause
 * unchanged to Exception.
 */
package com.htc.zeroediting.exception;

public class PlaylistException extends Exception {
    /**
     * Constructor
     */
    public PlaylistException() {
        super();
    }

    /**
     * Constructor
     */
    public PlaylistException(String message) {
        super(message);
    }

    /**
     * Constructor
     */
    public PlaylistException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor
     */
    public PlaylistException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A fixed serialization id keeps serialized instances readable while the class shape stays the
     * same.
     */
    private static final long serialVersionUID = 1L;
}
