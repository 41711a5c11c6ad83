package com.htc.cs.logging.a;

/**
 * Turns one log argument into text.
 */
public interface LogFormatter {

    /** Whether this formatter handles the given argument. */
    boolean isSupported(Object obj);

    String format(Object obj);
}
