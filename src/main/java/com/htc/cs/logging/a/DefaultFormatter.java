/*
 * Accepts every argument and prints it with String.valueOf, so any formatter placed after it is
 * never consulted.
 */
package com.htc.cs.logging.a;

/**
 * Formats any argument with String.valueOf.
 */
public class DefaultFormatter implements LogFormatter {

    @Override
    public boolean isSupported(Object obj) {
        return true;
    }

    @Override
    public String format(Object obj) {
        return String.valueOf(obj);
    }
}
