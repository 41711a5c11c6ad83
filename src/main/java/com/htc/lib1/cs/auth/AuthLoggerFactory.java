/*
 * Creates loggers preset to the "libauth" profile, passed as both of the base factory's first two
 * arguments, and optionally bound to an owner object or class.
 */
package com.htc.lib1.cs.auth;

import com.htc.lib1.cs.logging.HtcLoggerFactory;

public class AuthLoggerFactory extends HtcLoggerFactory {

    private static final String PROFILE = "libauth";

    public AuthLoggerFactory() {
        super(PROFILE, PROFILE);
    }

    public AuthLoggerFactory(Object owner) {
        super(PROFILE, PROFILE, owner);
    }

    public AuthLoggerFactory(Class<?> ownerClazz) {
        super(PROFILE, PROFILE, ownerClazz);
    }
}
