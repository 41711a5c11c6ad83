package com.htc.zeroediting.exception;

/**
 *
 * This exception is thrown to abort the generation task immediately.
 */
public class AbortGenerationException extends Exception {

    /**
     * Constructor
     */
    public AbortGenerationException() {
        super();
    }

    /**
     * Constructor
     *
     * @param message {@link String} the message
     */
    public AbortGenerationException(String message) {
        super(message);
    }

    /**
     * Constructor
     *
     * @param cause {@link Throwable} the cause
     */
    public AbortGenerationException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor
     *
     * @param message {@link String} the message
     * @param cause {@link Throwable} the cause
     */
    public AbortGenerationException(String message, Throwable cause) {
        // Keeps the cause so the abort can carry the failure that stopped generation.
        super(message, cause);
    }

    /**
     * Fixed serial id keeps serialized instances readable between builds; change it only when the
     * serialized form is meant to stop being compatible.
     */
    private static final long serialVersionUID = -5210397458727311729L;
}
