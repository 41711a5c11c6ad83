package com.htc.cs.logging.a;

/**
 * The formatters of the library itself.
 */
public interface LibraryFormatter extends LogFormatter {
}
