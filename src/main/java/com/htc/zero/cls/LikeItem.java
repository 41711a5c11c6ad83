/*
 * A plain serializable bean for one like. Every field starts null and has a getter and a setter;
 * nothing is checked or derived.
 */
package com.htc.zero.cls;

import java.io.Serializable;

/**
 * One like on a share: its key, the user and the time in ms.
 */
public class LikeItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mKey;
    private String mUserId;
    private String mFirstName;
    private String mLastName;
    private String mAvatar;
    /**
     * The time is a boxed Long, so an unset time stays null, and unboxing it into a long throws
     * NullPointerException.
     */
    private Long mDateTime;

    public LikeItem() {
    }

    /**
     * Reads mKey, the same value getKey returns; there is no separate id field.
     */
    public String getId() {
        return mKey;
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

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String value) {
        mAvatar = value;
    }

    public Long getDateTime() {
        return mDateTime;
    }

    public void setDateTime(Long value) {
        mDateTime = value;
    }
}
