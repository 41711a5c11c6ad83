package com.htc.zeroediting.framework;

/**
 * This is for the exception of VideoEngine specifically.
 */
public class VideoEngineException extends Exception {

    /** For compatability with Java Serialization. */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an exception without a detail message.
     */
    public VideoEngineException() {
    }
    
    /**
     * Constructs an exception with a detail message and a cause.
     * @param message
     * @param cause
     */
    public VideoEngineException(String message, Throwable cause) {
        // Keeping the cause preserves the underlying failure in the stack trace.
        super(message, cause);
    }

    /**
     * Constructs an exception with a detail message.
     * @param message
     */
    public VideoEngineException(String message) {
        super(message);
    }
    
    /**
     * Constructs an exception with a cause.
     * @param cause
     */
    public VideoEngineException(Throwable cause) {
        // Following Throwable, the message becomes cause.toString(), or null when cause is null.
        super(cause);
    }


}
