package com.htc.cs.dm.config;

/** Thrown when a config operation is canceled, including cancel by the user, timeouts, or other forced termination. */
public class OperationCanceledException extends RuntimeException
{
    /**
     * Unchecked, so callers of getResult need not declare it. getResult raises it for both
     * cancellation and thread interruption.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message String that describes the error condition
     * @param cause Throwable that caused the error condition
     */
    public OperationCanceledException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /** @param message String that describes the error condition */
    public OperationCanceledException(String message)
    {
        super(message);
    }

    /** @param cause Throwable that caused the error condition */
    public OperationCanceledException(Throwable cause)
    {
        super(cause);
    }

    /** Default constructor */
    public OperationCanceledException()
    {
        super();
    }
}
