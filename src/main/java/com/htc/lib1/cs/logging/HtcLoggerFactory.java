package com.htc.lib1.cs.logging;

/**
 * Makes loggers for one profile (tag and sensitive tag), named after an owner object or class.
 */
public class HtcLoggerFactory {

    private final String mTag;
    private final String mSensitiveTag;
    private final String mName;

    public HtcLoggerFactory(String tag, String sensitiveTag) {
        this(tag, sensitiveTag, (Class<?>) null);
    }

    public HtcLoggerFactory(String tag, String sensitiveTag, Object owner) {
        this(tag, sensitiveTag, owner == null ? null : owner.getClass());
    }

    public HtcLoggerFactory(String tag, String sensitiveTag, Class<?> ownerClazz) {
        mTag = tag;
        mSensitiveTag = sensitiveTag;
        mName = ownerClazz == null ? "" : ownerClazz.getSimpleName();
    }

    public HtcLogger create() {
        return new HtcLogger(mTag, mSensitiveTag, mName);
    }
}
