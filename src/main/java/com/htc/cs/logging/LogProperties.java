package com.htc.cs.logging;

import com.htc.cs.logging.a.LogFormatter;

/**
 * What the loggers read from the active properties: the tag, whether to add the calling method or
 * file position, and the formatters that turn arguments into text.
 */
public interface LogProperties {

    String tag();

    boolean enableMethodLog();

    boolean enableFileInfoLog();

    LogFormatter[] getFormatters();
}
