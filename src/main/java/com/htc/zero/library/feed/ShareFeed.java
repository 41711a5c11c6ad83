/*
 * Holds one share as the server lists it, with plain getters and setters for its owner, text,
 * cover and video link fields. Every field starts null. Only getCreationTime does any work: it
 * turns the stored create-time text into epoch milliseconds, and falls back to 0 instead of
 * throwing.
 */
package com.htc.zero.library.feed;

import android.text.TextUtils;

import com.htc.zero.library.collaborate.MediaItem;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One share as the server lists it (FeedUtils.getShareFeed fills it from the share JSON):
 * owner, title, cover and the video urls of its transcodes.
 */
public class ShareFeed implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mShareId;
    private String mCollaborateId;
    private String mClsServer;
    private String mShareLink;
    private String mStatus;
    private String mOwnerUid;
    private String mOwnerXId;
    /**
     * Kept as the server's text; getCreationTime parses it again on every call rather than caching
     * a number.
     */
    private String mCreateTime;
    private String mTitle;
    private String mDescription;
    private String mFirstName;
    private String mLastName;
    private String mAvatar;
    private String mAvatarPath;
    /**
     * The only field that is not a String; the whole feed serializes only if the MediaItem held
     * here is serializable too.
     */
    private MediaItem mCover;
    private String mVideoUrl;
    private String mPreviewUrl;
    private String mLowResolutionUrl;
    private String mOriginalVideoUrl;
    private String mVideoPath;

    public ShareFeed() {
    }

    public String getShareId() {
        return mShareId;
    }

    public void setShareId(String value) {
        mShareId = value;
    }

    public String getCollaborateId() {
        return mCollaborateId;
    }

    public void setCollaborateId(String value) {
        mCollaborateId = value;
    }

    public String getClsServer() {
        return mClsServer;
    }

    public void setClsServer(String value) {
        mClsServer = value;
    }

    public String getShareLink() {
        return mShareLink;
    }

    public void setShareLink(String value) {
        mShareLink = value;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String value) {
        mStatus = value;
    }

    public String getOwnerUid() {
        return mOwnerUid;
    }

    public void setOwnerUid(String value) {
        mOwnerUid = value;
    }

    public String getOwnerXId() {
        return mOwnerXId;
    }

    public void setOwnerXId(String value) {
        mOwnerXId = value;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String value) {
        mCreateTime = value;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String value) {
        mTitle = value;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String value) {
        mDescription = value;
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

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String value) {
        mAvatar = value;
    }

    public String getAvatarPath() {
        return mAvatarPath;
    }

    public void setAvatarPath(String value) {
        mAvatarPath = value;
    }

    public MediaItem getCover() {
        return mCover;
    }

    public void setCover(MediaItem value) {
        mCover = value;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String value) {
        mVideoUrl = value;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    public void setPreviewUrl(String value) {
        mPreviewUrl = value;
    }

    public String getLowResolutionUrl() {
        return mLowResolutionUrl;
    }

    public void setLowResolutionUrl(String value) {
        mLowResolutionUrl = value;
    }

    public String getOriginalVideoUrl() {
        return mOriginalVideoUrl;
    }

    public void setOriginalVideoUrl(String value) {
        mOriginalVideoUrl = value;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String value) {
        mVideoPath = value;
    }

    /**
     * The create time in ms, for sorting; 0 when it is missing or not an ISO-8601 time.
     */
    public long getCreationTime() {
        // Null and empty text both return 0 without parsing, so such shares compare as older than
        // any parsed time.
        if (TextUtils.isEmpty(mCreateTime)) {
            return 0;
        }
        try {
            // The pattern has no zone field, so the text is read in the device's default time
            // zone. Locale.US keeps parsing the same whatever the device locale is. parse(String)
            // only needs the start of the text to match, so anything after the seconds, such as
            // fractional seconds or a zone suffix, is ignored. A new formatter per call means
            // SimpleDateFormat's mutable state is never shared between threads.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(mCreateTime).getTime();
        } catch (ParseException e) {
            // Text whose beginning does not match the pattern lands here and is treated like a
            // missing time.
            return 0;
        }
    }
}
