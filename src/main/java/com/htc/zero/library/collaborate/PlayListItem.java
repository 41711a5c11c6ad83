package com.htc.zero.library.collaborate;

import java.io.Serializable;

/**
 * One clip of a share's play list: the file, its render mode and the part of it
 * (start/end in ms) the video uses. serverFileId is set once the file is uploaded. The field
 * names differ from SerializablePlayListItem's copies, so Gson can serialize both.
 */
public class PlayListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mFilePath;
    private int mRenderMode;
    private int mFileDuration;
    private int mStart;
    private int mEnd;
    private MediaItem mCover;
    private String mServerFileId;
    private String mUserXid;

    public PlayListItem(String path, int renderMode, int duration, int startTime, int endTime) {
        mFilePath = path;
        mRenderMode = renderMode;
        mFileDuration = duration;
        mStart = startTime;
        mEnd = endTime;
    }

    public String getPath() {
        return mFilePath;
    }

    public int getRenderMode() {
        return mRenderMode;
    }

    public int getDuration() {
        return mFileDuration;
    }

    public int getStartTime() {
        return mStart;
    }

    public int getEndTime() {
        return mEnd;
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
