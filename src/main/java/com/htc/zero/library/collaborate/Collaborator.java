/*
 * Serializable record of one collaboration participant: identity, e-mail, avatar, a status string,
 * a flag marking the account owner, and both the shared clips and their share ids, kept in
 * separate lists with nothing here linking them. isCollaborationHost derives the host role from
 * the status, and getMediaItem finds a clip by local path.
 */
package com.htc.zero.library.collaborate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A participant of a collaboration and the clips he shared into it. status is "owner",
 * "join", "remixer" or "invite".
 */
public class Collaborator implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mId;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mAvatar;
    private String mStatus;
    private boolean mIsAccountOwner;
    /**
     * Starts as an empty list, but setShareList can replace it with null, which getMediaItem
     * tolerates; mShareIds starts null.
     */
    private List<MediaItem> mShareList = new ArrayList<MediaItem>();
    private List<String> mShareIds;

    public Collaborator() {
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    /**
     * Returns the same field as getAvatar.
     */
    public String getAvatarUri() {
        return mAvatar;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public boolean isCollaborationHost() {
        // Exact, case-sensitive match; a null status gives false.
        return "owner".equals(mStatus);
    }

    public boolean isAccountOwner() {
        return mIsAccountOwner;
    }

    /**
     * One-way: nothing clears the flag.
     */
    public void setAsAccountOwner() {
        mIsAccountOwner = true;
    }

    public List<MediaItem> getShareList() {
        return mShareList;
    }

    public void setShareList(List<MediaItem> shareList) {
        // Keeps the caller's list itself, so later changes to it show here.
        mShareList = shareList;
    }

    /**
     * The shared item with this local path, or null.
     */
    public MediaItem getMediaItem(String path) {
        // Linear scan returning the first match; a null path never matches, and neither do items
        // whose path is null.
        if (mShareList != null && path != null) {
            for (MediaItem item : mShareList) {
                if (path.equals(item.getPath())) {
                    return item;
                }
            }
        }
        return null;
    }

    public List<String> getShareIds() {
        return mShareIds;
    }

    public void setShareIds(List<String> shareIds) {
        mShareIds = shareIds;
    }
}
