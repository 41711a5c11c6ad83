package com.htc.cs.logging.a;

/**
 * The formatters of the library itself.
 */
public interface e extends LogFormatter {
}
