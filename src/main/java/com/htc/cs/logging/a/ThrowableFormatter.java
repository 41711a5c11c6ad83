/*
 * Prints the full stack trace, causes included, via Log.getStackTraceString, which returns an
 * empty string for UnknownHostException chains.
 */
package com.htc.cs.logging.a;

import android.util.Log;

/**
 * Throwables: the stack trace.
 */
public class ThrowableFormatter implements LibraryFormatter {

    @Override
    public boolean isSupported(Object obj) {
        return obj instanceof Throwable;
    }

    @Override
    public String format(Object obj) {
        return Log.getStackTraceString((Throwable) obj);
    }
}
