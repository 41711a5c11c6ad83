// Stand-in for the HTC gallery assets loader library: LocalImageVideoAssetsLoader and its FeedItem (one photo or video and its metadata).
package com.htc.assetsloader;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds FeedItem, a plain value object. Name, link, MIME type, data type and duration are set only
 * through the constructor. The size starts as an empty Point, the date as the epoch and the
 * contents as an empty mutable list. The width and height read 0 when the size is set to null.
 */
public class LocalImageVideoAssetsLoader {

    public static class FeedItem {
        private String mName;
        private String mLink;
        private String mMimeType;
        private int mDataType;
        private long mDuration;
        private Point mSize = new Point();
        private int mOrientation;
        private int mOrder;
        private int mPriorityType;
        private double mHighlightRank;
        private int mDuoEffectType;
        private int mDualLensDepthMap;
        private int mCollaborationId;
        private Date mPubDate = new Date(0);
        private List<FeedItem> mContents = new ArrayList<FeedItem>();

        public FeedItem() {
        }

        public FeedItem(String name, String link, String mimeType, int dataType, long duration) {
            mName = name;
            mLink = link;
            mMimeType = mimeType;
            mDataType = dataType;
            mDuration = duration;
        }

        public String getName() {
            return mName;
        }

        public String getLink() {
            return mLink;
        }

        public String getMimeType() {
            return mMimeType;
        }

        /** 0 image, 1 video. */
        public int getDataType() {
            return mDataType;
        }

        public long getDuration() {
            return mDuration;
        }

        public Point getSize() {
            return mSize;
        }

        public void setSize(Point size) {
            mSize = size;
        }

        public int getWidth() {
            return mSize == null ? 0 : mSize.x;
        }

        public int getHeight() {
            return mSize == null ? 0 : mSize.y;
        }

        public int getOrientation() {
            return mOrientation;
        }

        public void setOrientation(int orientation) {
            mOrientation = orientation;
        }

        public int getOrder() {
            return mOrder;
        }

        public void setOrder(int order) {
            mOrder = order;
        }

        public int getPriorityType() {
            return mPriorityType;
        }

        public void setPriorityType(int priorityType) {
            mPriorityType = priorityType;
        }

        public double getHighlightRank() {
            return mHighlightRank;
        }

        public void setHighlightRank(double rank) {
            mHighlightRank = rank;
        }

        public int getDuoEffectType() {
            return mDuoEffectType;
        }

        public int getDualLensDepthMap() {
            return mDualLensDepthMap;
        }

        public int getCollaborationId() {
            return mCollaborationId;
        }

        public void setCollaborationId(int id) {
            mCollaborationId = id;
        }

        public Date getPubDate() {
            return mPubDate;
        }

        public void setPubDate(Date date) {
            mPubDate = date;
        }

        /** The items of a bucket (album) item. */
        public List<FeedItem> getContentsArrayList() {
            return mContents;
        }
    }
}
