package com.htc.zeroediting.framework;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;

/**
 * This is the abstract class of various video editor items like video item and
 * Image item. The developer can use implementation of MediaItem to combine a
 * video. A background track can be set with
 * <code>{@link VideoEngine#setAudioTrack(AudioTrack)}</code>.
 * */
public abstract class MediaItem implements Parcelable {

    /**
     * Final, so the path is fixed once the item is built, either from the file or from a Parcel.
     */
    private final String mFilename;
    private String mId;
    private long mWidth;
    private long mHeight;
    private int mClipPosition;


    /**
     * A null filename gives IllegalArgumentException and a missing file gives IOException. The ID
     * starts null, and width and height start at 0 until set.
     */
    protected MediaItem(String filename) throws IOException {
        if(filename == null)
            throw new IllegalArgumentException("MediaItem : filename is null");
        
        if(new File(filename).exists() == false)
            throw new IOException(filename + " not found ! ");
        
        mFilename = filename;
    }
    
    /**
     * @return the filename of media item (video or image)
     */
    public int getClipPosition() {
        return mClipPosition;
    }

    public void setClipPosition(int clipPosition) {
        mClipPosition = clipPosition;
    }

    public String getFilename() {
        return mFilename;
    }
    
    /**
     * used by internal code only.
     * 
     * @internal
     * @param id the ID of the item
     */
    public void setID(String id) {
        mId = id;
    }

    /**
     * @internal
     * @return the ID of the item
     */
    public String getID() {
        return mId;
    }

    /**
     * @return the width of the item (in pixel).
     */
    public long getWidth() {
        return mWidth;
    }
    
    /**
     * Set the width of the item
     * 
     * @param width the width of the item (in pixel)
     */
    public void setWidth(long width) {
        mWidth = width;
    }

    /**
     * @return the height of the item (in pixel).
     */
    public long getHeight() {
        return mHeight;
    }

    /**
     * Set the height of the item
     * 
     * @param height the height of the item (in pixel)
     */
    public void setHeight(long height) {
        mHeight = height;
    }
    
    @Override
    public String toString() {
        return "mFilename: " + mFilename + "  mId: " + mId + "  mWidth: " +
                mWidth + "  mHeight: " + mHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match MediaItem(Parcel). mId may still be null here.
        dest.writeString(mFilename);
        dest.writeString(mId);
        dest.writeLong(mWidth);
        dest.writeLong(mHeight);
        dest.writeInt(mClipPosition);
    }
    
    /**
     * Subclasses call this from their own Parcel constructors. It does not re-check that the file
     * exists.
     */
    protected MediaItem(Parcel in) {
        mFilename = in.readString();
        mId = in.readString();
        mWidth = in.readLong();
        mHeight = in.readLong();
        mClipPosition = in.readInt();
    }
}
