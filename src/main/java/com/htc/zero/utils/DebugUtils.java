package com.htc.zero.utils;

/**
 * Debug helpers of the settings screens.
 */
public class DebugUtils {

    /**
     * The name of the method that calls getMethodName.
     */
    public static String getMethodName() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack.length > 1 ? stack[1].getMethodName() : "";
    }
}
