// Stand-in for the HTC MediaManager library: MediaObject, one photo or video of a collection.
package com.htc.lib1.mediamanager;

public class MediaObject {
    /** Service type of media on this device (other bits are online services). */
    public static final int SERVICE_TYPE_LOCAL = 1;

    private final long mId;
    private final String mDisplayName;
    private final String mDataPath;
    private final String mMimeType;
    private final int mMediaType;
    private final long mDateTime;
    private final long mDBDateModify;
    private final int mDegreeRotated;
    private final long mWidth;
    private final long mHeight;
    private final double mDuration;
    private final int mFavorite;
    private final int mHtcType;
    private final int mServiceType;

    public MediaObject(long id, String displayName, String dataPath, String mimeType, int mediaType, long dateTime,
            long dbDateModify, int degreeRotated, long width, long height, double duration, int favorite,
            int htcType, int serviceType) {
        mId = id;
        mDisplayName = displayName;
        mDataPath = dataPath;
        mMimeType = mimeType;
        mMediaType = mediaType;
        mDateTime = dateTime;
        mDBDateModify = dbDateModify;
        mDegreeRotated = degreeRotated;
        mWidth = width;
        mHeight = height;
        mDuration = duration;
        mFavorite = favorite;
        mHtcType = htcType;
        mServiceType = serviceType;
    }

    public long getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getDataPath() {
        return mDataPath;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public int getMediaType() {
        return mMediaType;
    }

    /** Date taken, in milliseconds. */
    public long getDateTime() {
        return mDateTime;
    }

    /** Date modified, in seconds. */
    public long getDBDateModify() {
        return mDBDateModify;
    }

    public int getDegreeRotated() {
        return mDegreeRotated;
    }

    public long getWidth() {
        return mWidth;
    }

    public long getHeight() {
        return mHeight;
    }

    /** Duration in milliseconds (the library's own spelling). */
    public double getDuraction() {
        return mDuration;
    }

    public int getFavorite() {
        return mFavorite;
    }

    public int getHtcType() {
        return mHtcType;
    }

    public int getServiceType() {
        return mServiceType;
    }
}
