/*
 * Fixes both the tag and the sensitive tag to "libcomm". With no owner the logger's name is empty,
 * so its messages start with "[] ".
 */
package com.htc.lib1.cs.logging;

/**
 * Loggers of the common library code (profile "libcomm").
 */
public class CommLoggerFactory extends HtcLoggerFactory {

    private static final String PROFILE = "libcomm";

    public CommLoggerFactory() {
        super(PROFILE, PROFILE);
    }

    public CommLoggerFactory(Object owner) {
        super(PROFILE, PROFILE, owner);
    }

    public CommLoggerFactory(Class<?> ownerClazz) {
        super(PROFILE, PROFILE, ownerClazz);
    }
}
