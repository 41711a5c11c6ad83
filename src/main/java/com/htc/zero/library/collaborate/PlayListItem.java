package com.htc.zero.library.collaborate;

import java.io.Serializable;

/**
 * One clip of a share's play list: the file, its render mode and the part of it
 * (start/end in ms) the video uses. serverFileId is set once the file is uploaded.
 */
public class PlayListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mPath;
    private int mRenderMode;
    private int mDuration;
    private int mStartTime;
    private int mEndTime;
    private MediaItem mCover;
    private String mServerFileId;
    private String mUserXid;

    public PlayListItem(String path, int renderMode, int duration, int startTime, int endTime) {
        mPath = path;
        mRenderMode = renderMode;
        mDuration = duration;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public String getPath() {
        return mPath;
    }

    public int getRenderMode() {
        return mRenderMode;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public MediaItem getCover() {
        return mCover;
    }

    public void setCover(MediaItem cover) {
        mCover = cover;
    }

    public String getServerFileId() {
        return mServerFileId;
    }

    public void setServerFileId(String id) {
        mServerFileId = id;
    }

    public String getUserXid() {
        return mUserXid;
    }

    public void setUserXid(String xid) {
        mUserXid = xid;
    }
}
