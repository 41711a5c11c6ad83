/*
 * Each call joins all of its arguments into one line, puts the owner's name in brackets in front,
 * and prints the line at the chosen priority. The plain levels always print under the main tag.
 */
package com.htc.lib1.cs.logging;

import android.util.Log;

import java.util.Arrays;

/**
 * Logger of the newer library: a profile tag, a tag for sensitive values, and the owner's name in
 * front of every message. The "S" variants are written only when the sensitive tag is loggable.
 */
public class HtcLogger {

    private final String mTag;
    private final String mSensitiveTag;
    private final String mName;

    public HtcLogger(String tag, String sensitiveTag, String name) {
        mTag = tag;
        mSensitiveTag = sensitiveTag;
        mName = name;
    }

    public void verbose(Object... msgs) {
        print(Log.VERBOSE, mTag, msgs);
    }

    public void debug(Object... msgs) {
        print(Log.DEBUG, mTag, msgs);
    }

    public void info(Object... msgs) {
        print(Log.INFO, mTag, msgs);
    }

    public void warning(Object... msgs) {
        print(Log.WARN, mTag, msgs);
    }

    public void error(Object... msgs) {
        print(Log.ERROR, mTag, msgs);
    }

    public void verboseS(Object... msgs) {
        // The check comes first, so the sensitive text is not even built when that tag is not
        // loggable at this level.
        if (Log.isLoggable(mSensitiveTag, Log.VERBOSE)) print(Log.VERBOSE, mSensitiveTag, msgs);
    }

    public void debugS(Object... msgs) {
        if (Log.isLoggable(mSensitiveTag, Log.DEBUG)) print(Log.DEBUG, mSensitiveTag, msgs);
    }

    private void print(int priority, String tag, Object[] msgs) {
        // Arguments are joined with no separator, so callers add their own spacing; for example,
        // verbose("a = ", 3) from owner Foo prints "[Foo] a = 3".
        StringBuilder builder = new StringBuilder("[").append(mName).append("] ");
        // A null varargs array, as in verbose((Object[]) null), prints only the name prefix.
        if (msgs != null) {
            for (Object msg : msgs) {
                // A Throwable expands to its full stack trace and an array to its nested contents.
                // Anything else is appended as an object, so null becomes "null".
                if (msg instanceof Throwable) {
                    builder.append(Log.getStackTraceString((Throwable) msg));
                } else if (msg instanceof Object[]) {
                    builder.append(Arrays.deepToString((Object[]) msg));
                } else {
                    builder.append(msg);
                }
            }
        }
        Log.println(priority, tag, builder.toString());
    }
}
