package com.htc.media.aggregator.feed;

import com.htc.zeroediting.mediafilter.SupportCode;

import java.util.Date;

/**
 * One media entry of a feed: a local photo or video row as SqlRequest reads it, plus the
 * support code the media filters give it. Equality is identity, so Feed can drop later duplicates
 * of an id while keeping the first.
 */
public class Item implements Comparable<Item> {

    private String mServiceName;
    private String mId;
    private String mTitle;
    private Date mPubdate;
    private Date mLastModifiedDate;
    private int mOrientation;
    private int mFavorite;
    private int mHtcType;
    private int mIsDrm;
    private String mLink;
    private String mUrl;
    private String mMimeType;
    private long mWidth;
    private long mHeight;
    private double mDuration;
    private int mMediaType;
    private int mRank;
    private SupportCode mSupportCode;
    private final Item$Media mMedia = new Item$Media();

    public String getServiceName() { return mServiceName; }
    public void setServiceName(String serviceName) { mServiceName = serviceName; }
    public String getId() { return mId; }
    public void setId(String id) { mId = id; }
    public String getTitle() { return mTitle; }
    public void setTitle(String title) { mTitle = title; }
    public Date getPubdate() { return mPubdate; }
    public void setPubdate(Date pubdate) { mPubdate = pubdate; }
    public Date getLastModifiedDate() { return mLastModifiedDate; }
    public void setLastModifiedDate(Date date) { mLastModifiedDate = date; }
    public int getOrientation() { return mOrientation; }
    public void setOrientatino(int orientation) { mOrientation = orientation; }
    public int getFavorite() { return mFavorite; }
    public void setFavorite(int favorite) { mFavorite = favorite; }
    public int getHtcType() { return mHtcType; }
    public void setHtcType(int htcType) { mHtcType = htcType; }
    public int getIsDrm() { return mIsDrm; }
    public void setIsDrm(int isDrm) { mIsDrm = isDrm; }
    /** Path of the media file. */
    public String getLink() { return mLink; }
    public void setLink(String link) { mLink = link; }
    /** Path of the image the thumbnail is made from. */
    public String getUrl() { return mUrl; }
    public void setUrl(String url) { mUrl = url; }
    public String getMimeType() { return mMimeType; }
    public void setMimeType(String mimeType) { mMimeType = mimeType; }
    public long getWidth() { return mWidth; }
    public void setWidth(long width) { mWidth = width; }
    public long getHeight() { return mHeight; }
    public void setHeight(long height) { mHeight = height; }
    /** Seconds. */
    public double getDuration() { return mDuration; }
    public void setDuration(double duration) { mDuration = duration; }
    public int getMediaType() { return mMediaType; }
    public void setMediaType(int mediaType) { mMediaType = mediaType; }
    public int getRank() { return mRank; }
    public void setRank(int rank) { mRank = rank; }
    public SupportCode getSupportCode() { return mSupportCode; }
    public void setSupportCode(SupportCode supportCode) { mSupportCode = supportCode; }
    public Item$Media getMedia() { return mMedia; }

    /**
     * Newest first, as the pickers list them; items without a date go last.
     */
    @Override
    public int compareTo(Item another) {
        if (mPubdate == null || another.mPubdate == null)
            return mPubdate == null ? (another.mPubdate == null ? 0 : 1) : -1;
        return another.mPubdate.compareTo(mPubdate);
    }

    @Override
    public String toString() {
        return "Item[id=" + mId + ", link=" + mLink + ", mime=" + mMimeType + "]";
    }
}
