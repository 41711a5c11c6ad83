package com.htc.mediacollection.interfaces;

import android.os.Parcelable;

/**
 * The cover item of a media collection (media-collection library): id, file, media type, mime
 * type and HTC type. Subclasses supply describeContents and writeToParcel for Parcelable.
 */
public abstract class CoverImage
        implements Parcelable {

    private final long mId;
    private final int mMediaType;
    private final int mHtcType;
    private final String mDataPath;
    private final String mMimeType;

    /** The sizes, orientation and dates are not kept. */
    public CoverImage(long id, int mediaType, int htcType, int width, int height, int orientation,
            long dateTaken, String dataPath, String mimeType) {
        mId = id;
        mMediaType = mediaType;
        mHtcType = htcType;
        mDataPath = dataPath;
        mMimeType = mimeType;
    }

    public long getId() {
        return mId;
    }

    public String getDataPath() {
        return mDataPath;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public int getHtcType() {
        return mHtcType;
    }
}
