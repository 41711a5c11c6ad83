package com.htc.cs.logging;

import com.htc.cs.logging.a.LibraryFormatter;

/**
 * Base for properties that hand out the library formatters; subclasses give the tag and the
 * formatter array.
 */
public abstract class AbstractLogProperties implements LogProperties {

    @Override
    public abstract LibraryFormatter[] getFormatters();

    @Override
    public String toString() {
        return getClass().getName() + "[tag=" + tag() + "]";
    }
}
