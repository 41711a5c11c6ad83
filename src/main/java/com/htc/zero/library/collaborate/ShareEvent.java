/*
 * Holds one share's fields for the upload path; every setter stores the given value or reference
 * as is, with no checks or copies. Only mShareList starts non-null, so a new event reports an
 * empty share list but a null playlist, music, cover and collaborate id until they are set.
 */
package com.htc.zero.library.collaborate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One share (a remix posted into a collaboration): its clips, cover, music and the
 * editor's script and theme, as sent to the server.
 */
public class ShareEvent implements Serializable {
    /**
     * A fixed version id keeps serialized events readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until set; CollaborateEventPostListener overwrites it with the id from the
     * server's reply.
     */
    private String mCollaborateId;
    private String mTitle;
    private String mDescription;
    private MediaItem mCover;
    private MediaItem mMusic;
    private int mStart;
    private int mEnd;
    private boolean mAudioIncluded;
    private String mScript;
    private String mTheme;
    /**
     * The upload callback replaces this list with the uploaded items before the share is posted.
     */
    private List<MediaItem> mShareList = new ArrayList<MediaItem>();
    /**
     * No initial value, so getPlaylist returns null until setPlaylist runs.
     */
    private List<PlayListItem> mPlaylist;

    public ShareEvent() {
    }

    public String getCollaborateId() {
        return mCollaborateId;
    }

    public void setCollaborateId(String id) {
        mCollaborateId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public MediaItem getCover() {
        return mCover;
    }

    public void setCover(MediaItem cover) {
        mCover = cover;
    }

    public MediaItem getMusic() {
        return mMusic;
    }

    public void setMusic(MediaItem music) {
        mMusic = music;
    }

    public int getStart() {
        return mStart;
    }

    public void setStart(int start) {
        mStart = start;
    }

    public int getEnd() {
        return mEnd;
    }

    public void setEnd(int end) {
        mEnd = end;
    }

    public boolean getAudioIncludedStatus() {
        return mAudioIncluded;
    }

    public void setAudioIncludedStatus(boolean included) {
        mAudioIncluded = included;
    }

    public String getScript() {
        return mScript;
    }

    public void setScript(String script) {
        mScript = script;
    }

    public String getTheme() {
        return mTheme;
    }

    public void setTheme(String theme) {
        mTheme = theme;
    }

    public List<MediaItem> getShareList() {
        return mShareList;
    }

    public void setShareList(List<MediaItem> shareList) {
        // The list is stored, not copied, so later changes made by the caller show through
        // getShareList.
        mShareList = shareList;
    }

    public List<PlayListItem> getPlaylist() {
        return mPlaylist;
    }

    public void setPlaylist(List<PlayListItem> playlist) {
        mPlaylist = playlist;
    }
}
