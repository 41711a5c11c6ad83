/*
 * Prints object arrays with Arrays.deepToString, so nested arrays show their contents; primitive
 * arrays are not Object[] and fall through to later formatters.
 */
package com.htc.cs.logging.a;

import java.util.Arrays;

/**
 * Object arrays: their elements.
 */
public class ObjectArrayFormatter implements LibraryFormatter {

    @Override
    public boolean isSupported(Object obj) {
        return obj instanceof Object[];
    }

    @Override
    public String format(Object obj) {
        return Arrays.deepToString((Object[]) obj);
    }
}
