/*
 * Parcelable holder for cover image fields (id, data path, media type, mime type and type) that
 * overrides the CoverImage getters with its own values, while the base is built with -1 and null.
 * Setters fill it during conversion in VHMediaCollectionManager. writeToParcel and the Parcel
 * constructor use the same field order.
 */
package com.htc.videohighlight.mediacollection;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.mediacollection.interfaces.CoverImage;

import java.util.logging.Logger;

public class VideoHighlightCoverImage extends CoverImage {
    protected static final Logger LOG = Logger.getLogger(VideoHighlightCoverImage.class.getName());

    public static final Parcelable.Creator<VideoHighlightCoverImage> CREATOR = new VideoHighlightCoverImageCreator();

    /**
     * Numeric fields start at -1 and strings at null until a setter runs.
     */
    private long mID = -1;
    private String mDataPath = null;
    private int mMediaType = -1;
    private String mMimeType = null;
    private int mHtcType = -1;

    public VideoHighlightCoverImage() {
        super(-1, -1, -1, -1, -1, -1, -1, null, null);
    }

    /**
     * Reads in the order writeToParcel writes: id, path, media type, mime type, type.
     */
    protected VideoHighlightCoverImage(Parcel in) {
        super(-1, -1, -1, -1, -1, -1, -1, null, null);
        mID = in.readLong();
        mDataPath = in.readString();
        mMediaType = in.readInt();
        mMimeType = in.readString();
        mHtcType = in.readInt();
    }

    public void setId(long id) {
        mID = id;
    }

    @Override
    public long getId() {
        return mID;
    }

    public void setDataPath(String dataPath) {
        mDataPath = dataPath;
    }

    @Override
    public String getDataPath() {
        return mDataPath;
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    @Override
    public int getMediaType() {
        return mMediaType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    public void setHtcType(int htcType) {
        mHtcType = htcType;
    }

    @Override
    public int getHtcType() {
        return mHtcType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mID);
        dest.writeString(mDataPath);
        dest.writeInt(mMediaType);
        dest.writeString(mMimeType);
        dest.writeInt(mHtcType);
    }
}
