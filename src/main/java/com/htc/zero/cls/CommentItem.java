/*
 * Holds one comment as a plain serializable bean, with a no-argument constructor and one
 * getter/setter pair per field. There is no validation and there are no defaults, so every field
 * stays null until it is set.
 */
package com.htc.zero.cls;

import java.io.Serializable;

/**
 * One comment on a share: its key, the author and the time in ms.
 */
public class CommentItem implements Serializable {
    /**
     * A fixed serialVersionUID lets Java serialization read back stored instances across
     * recompiles, as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String mKey;
    private String mShareId;
    private String mUserId;
    private String mFirstName;
    private String mLastName;
    private String mAvator;
    private String mMessage;
    /**
     * The time is a boxed Long, so an unset time is null, and unboxing it into a long throws
     * NullPointerException.
     */
    private Long mTime;

    public CommentItem() {
    }

    /** The share the comment is on. */
    public String getShareId() {
        return mShareId;
    }

    public void setShareId(String value) {
        mShareId = value;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String value) {
        mKey = value;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String value) {
        mUserId = value;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String value) {
        mFirstName = value;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String value) {
        mLastName = value;
    }

    public String getAvator() {
        return mAvator;
    }

    public void setAvator(String value) {
        mAvator = value;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String value) {
        mMessage = value;
    }

    public Long getTime() {
        return mTime;
    }

    public void setTime(Long value) {
        mTime = value;
    }
}
