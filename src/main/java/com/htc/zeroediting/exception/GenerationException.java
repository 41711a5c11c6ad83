package com.htc.zeroediting.exception;

/**
 *
 * This exception is thrown when any exception of generation
 */
public class GenerationException extends Exception {

    /**
     * Constructor
     */
    public GenerationException() {
        super();
    }

    /**
     * Constructor
     *
     * @param message {@link String} the message
     */
    public GenerationException(String message) {
        super(message);
    }

    /**
     * Constructor
     *
     * @param cause {@link Throwable} the cause
     */
    public GenerationException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor
     *
     * @param message {@link String} the message
     * @param cause {@link Throwable} the cause
     */
    public GenerationException(String message, Throwable cause) {
        // Keeps the original cause of the generation failure for the caller.
        super(message, cause);
    }

    /**
     * Fixed serial id keeps serialized instances readable between builds; change it only on
     * purpose.
     */
    private static final long serialVersionUID = -5210397458727311729L;
}
