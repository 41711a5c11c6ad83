/*
 * Makes loggers tagged "libpush" for both plain and sensitive output, named after the given owner
 * object or class.
 */
package com.htc.lib1.cs.push;

import com.htc.lib1.cs.logging.HtcLoggerFactory;

/**
 * Loggers of the push client (profile "libpush").
 */
public class PushLoggerFactory extends HtcLoggerFactory {

    private static final String PROFILE = "libpush";

    public PushLoggerFactory(Object owner) {
        super(PROFILE, PROFILE, owner);
    }

    public PushLoggerFactory(Class<?> ownerClazz) {
        super(PROFILE, PROFILE, ownerClazz);
    }
}
