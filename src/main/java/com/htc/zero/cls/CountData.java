/*
 * A bean carrying one share's comment count, like count and whether the current user has liked it.
 * The counts start at 0 and the like status starts at false until they are set.
 */
package com.htc.zero.cls;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Comment and like counts of one share (objectId is the share id on the CLS server).
 */
public class CountData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mShareId;
    private int mCommentCount;
    private int mLikeCount;
    private boolean mLikeStatus;
    /**
     * The Bundle is transient, so Java serialization skips it and a deserialized CountData has
     * null extras.
     */
    private transient Bundle mExtras;

    public CountData() {
    }

    /**
     * Reads the same field as getShareId and has no field of its own, so setShareId changes what
     * both return.
     */
    public String getObjectId() {
        return mShareId;
    }

    public String getShareId() {
        return mShareId;
    }

    public void setShareId(String value) {
        mShareId = value;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public void setCommentCount(int value) {
        mCommentCount = value;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(int value) {
        mLikeCount = value;
    }

    public boolean getLikeStatus() {
        return mLikeStatus;
    }

    public void setLikeStatus(boolean value) {
        mLikeStatus = value;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public void setExtras(Bundle value) {
        mExtras = value;
    }
}
