/*
 * A bean for one account in a follow list, with a copy constructor, a display-name helper and
 * several alias accessors over the same fields. Apart from joining the name, it has no logic and
 * is serializable.
 */
package com.htc.zero.cls;

import java.io.Serializable;

/**
 * One account in a follower/followee/friend list. status: 1 following, 0 requested, -1 not following.
 */
public class FollowItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mId;
    private String mFirstName;
    private String mLastName;
    private String mProfilePicture;
    private String mContactEmailAddress;
    /**
     * Starts at -1, so an item whose status is never set reads as not following.
     */
    private int mStatus = -1;
    private boolean mMe;

    public FollowItem() {
    }

    /**
     * Copies each field one by one. The fields are Strings, an int and a boolean, so the copy
     * shares no mutable state with the source. Passing null throws NullPointerException.
     */
    public FollowItem(FollowItem other) {
        mId = other.mId;
        mFirstName = other.mFirstName;
        mLastName = other.mLastName;
        mProfilePicture = other.mProfilePicture;
        mContactEmailAddress = other.mContactEmailAddress;
        mStatus = other.mStatus;
        mMe = other.mMe;
    }

    /**
     * getItemId and getId read the same mId. getFollowStatus and getStatus read the same mStatus,
     * and setIsMe and setMe write the same mMe.
     */
    public String getItemId() {
        return mId;
    }

    public int getFollowStatus() {
        return mStatus;
    }

    public String getName() {
        // A null part becomes empty and the joined result is trimmed. For example, first "Ann"
        // with last null gives "Ann ", then "Ann". If both are null, the single space trims to "".
        return ((mFirstName == null ? "" : mFirstName) + " " + (mLastName == null ? "" : mLastName)).trim();
    }

    public void setIsMe(boolean isMe) {
        mMe = isMe;
    }

    public String getId() {
        return mId;
    }

    public void setId(String value) {
        mId = value;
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

    public String getProfilePicture() {
        return mProfilePicture;
    }

    public void setProfilePicture(String value) {
        mProfilePicture = value;
    }

    public String getContactEmailAddress() {
        return mContactEmailAddress;
    }

    public void setContactEmailAddress(String value) {
        mContactEmailAddress = value;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int value) {
        mStatus = value;
    }

    public boolean isMe() {
        return mMe;
    }

    public void setMe(boolean value) {
        mMe = value;
    }
}
