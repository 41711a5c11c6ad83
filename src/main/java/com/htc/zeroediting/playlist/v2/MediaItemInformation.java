/*
 * Holds the attributes of one media item read from the project XML until the loader builds an
 * image or video timeline item from them. setCommonInfo fills the shared fields. Then setImageInfo
 * stores the duration, or setVideoInfo stores the trim range, volume and mute. Fields left unset
 * keep Java's defaults of zero or false.
 */
package com.htc.zeroediting.playlist.v2;

import android.util.Log;

import com.htc.assetsloader.LocalImageVideoAssetsLoader.FeedItem;

public class MediaItemInformation {
    final PlayListLoader loader;

    public MediaItemInformation(PlayListLoader aLoader) {
        loader = aLoader;
        // Cleared here and overwritten by setCommonInfo.
        mIsLastMediaItem = false;   /* Initially, Not the last item */
    }

    public void setCommonInfo(String id, String type, String filename, int renderingMode, FeedItem feedItem,
                       int clipPosition, int clipLayoutId, int duoEffectType, int duoEffectSubType, int dualLensDepthMap, boolean IsLastMediaItem) {
        mId = id;
        mType = type;
        mFilename = filename;
        mRenderingMode = renderingMode;
        mFeedItem = feedItem;
        mClipPosition = clipPosition;
        mClipLayoutId = clipLayoutId;
        mDuoEffectType = duoEffectType;
        mDuoEffectSubType = duoEffectSubType;
        mDualLensDepthMap = dualLensDepthMap;
        mIsLastMediaItem = IsLastMediaItem;

        /* Sanity check */
        if ((mFeedItem != null) && (mDualLensDepthMap != mFeedItem.getDualLensDepthMap())) {
            Log.d("PlayListLoader", "[MPLV2] mDualLensDepthMap = " + mDualLensDepthMap + ", mFeedItem.getDualLensDepthMap() = " + mFeedItem.getDualLensDepthMap());
            mDuoEffectType = 0;
            mDuoEffectSubType = 0;
            mDualLensDepthMap = 0;
        }
    }

    public void setImageInfo(long durationMs) {
        mDurationMs = durationMs;
    }

    public void setVideoInfo(long beginMs, long endMs, int volume, boolean muted) {
        mBeginMs = beginMs;
        mEndMs = endMs;
        mVolume = volume;
        mMuted = muted;
    }

    public String mId;
    public String mType;
    public String mFilename;
    public int mRenderingMode;
    public FeedItem mFeedItem;
    public int mClipPosition;
    public int mClipLayoutId;
    public int mDuoEffectType;
    public int mDuoEffectSubType;
    public int mDualLensDepthMap;
    public boolean mIsLastMediaItem;

    public long mDurationMs;

    public long mBeginMs;
    public long mEndMs;
    public int mVolume;
    public boolean mMuted;
}
