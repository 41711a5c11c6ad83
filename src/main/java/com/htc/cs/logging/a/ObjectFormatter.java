/*
 * Accepts anything and uses String.valueOf, so formatters after it in an array are never reached.
 */
package com.htc.cs.logging.a;

/**
 * Anything else: String.valueOf.
 */
public class ObjectFormatter implements LibraryFormatter {

    @Override
    public boolean isSupported(Object obj) {
        return true;
    }

    @Override
    public String format(Object obj) {
        return String.valueOf(obj);
    }
}
