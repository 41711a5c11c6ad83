/*
 * Builds log lines of the form [name][method](File:line) followed by each formatted argument, and
 * writes them to android.util.Log under the tag of the current LoggingProperties. getLogger fixes
 * the name once, and every level method funnels into print. print reads the properties afresh on
 * each call, so a change to them applies from the next line on. format picks the first formatter
 * whose isSupported accepts an argument.
 */
package com.htc.cs.logging;

import android.util.Log;

import com.htc.cs.logging.a.LogFormatter;

/**
 * Logger of the account library. Arguments are joined into one message by the formatters of the
 * active LoggingProperties; the "S" variants carry sensitive values and are written only when the
 * tag is loggable at that level.
 */
public class Logger {

    private final String mName;

    private Logger(String name) {
        mName = name;
    }

    /**
     * The owner may be a class, a name, or any object (its class names the logger).
     */
    public static Logger getLogger(Object owner) {
        String name;
        // For an object of an anonymous class getSimpleName is empty, so the full name such as
        // com.example.Foo$1 is used instead; a null owner gives an empty name, printed as [].
        if (owner instanceof Class) {
            name = ((Class<?>) owner).getSimpleName();
        } else if (owner instanceof String) {
            name = (String) owner;
        } else if (owner == null) {
            name = "";
        } else {
            name = owner.getClass().getSimpleName();
            if (name.length() == 0) name = owner.getClass().getName();
        }
        return new Logger(name);
    }

    public void verbose(Object... msgs) {
        print(Log.VERBOSE, false, msgs);
    }

    public void debug(Object... msgs) {
        print(Log.DEBUG, false, msgs);
    }

    public void informative(Object... msgs) {
        print(Log.INFO, false, msgs);
    }

    public void info(Object... msgs) {
        print(Log.INFO, false, msgs);
    }

    public void warning(Object... msgs) {
        print(Log.WARN, false, msgs);
    }

    public void error(Object... msgs) {
        print(Log.ERROR, false, msgs);
    }

    public void whatTheFuck(Object... msgs) {
        print(Log.ASSERT, false, msgs);
    }

    public void verboseS(Object... msgs) {
        print(Log.VERBOSE, true, msgs);
    }

    public void debugS(Object... msgs) {
        print(Log.DEBUG, true, msgs);
    }

    private void print(int priority, boolean sensitive, Object[] msgs) {
        LoggingProperties props = LoggingProperties.get();
        String tag = props.tag();
        // Sensitive lines are dropped before any formatting when the tag is not loggable at that
        // priority; other lines are written regardless of isLoggable.
        if (sensitive && !Log.isLoggable(tag, priority)) {
            return;
        }
        Log.println(priority, tag, buildMessage(props, msgs));
    }

    String buildMessage(LoggingProperties props, Object[] msgs) {
        StringBuilder builder = new StringBuilder();
        builder.append('[').append(mName).append(']');
        if (props.enableMethodLog() || props.enableFileInfoLog()) {
            // The stack walk runs only when one of the two options asks for it; if no caller frame
            // is found, both parts are left out.
            StackTraceElement caller = findCaller();
            if (caller != null) {
                if (props.enableMethodLog()) builder.append('[').append(caller.getMethodName()).append(']');
                if (props.enableFileInfoLog()) {
                    builder.append('(').append(caller.getFileName()).append(':').append(caller.getLineNumber()).append(')');
                }
            }
        }
        // Arguments are appended with no separator, so callers supply their own spacing:
        // debug("Deliver message to ", app) from BroadcastUtils gives "[BroadcastUtils] Deliver
        // message to app".
        builder.append(' ');
        if (msgs != null) {
            LogFormatter[] formatters = props.getFormatters();
            for (Object msg : msgs) {
                builder.append(format(formatters, msg));
            }
        }
        return builder.toString();
    }

    private static String format(LogFormatter[] formatters, Object msg) {
        if (msg == null) return "null";
        // The first formatter that accepts the argument wins, so array order decides precedence;
        // when none accepts, String.valueOf is used.
        for (LogFormatter formatter : formatters) {
            if (formatter.isSupported(msg)) {
                return formatter.format(msg);
            }
        }
        return String.valueOf(msg);
    }

    private static StackTraceElement findCaller() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String className = element.getClassName();
            // Logger's own frames, such as print and buildMessage, are skipped, so the first
            // remaining frame is the code that called the level method.
            if (!className.startsWith(Logger.class.getName()) && !className.startsWith("com.htc.lib1.cs.logging.")) {
                return element;
            }
        }
        return null;
    }
}
