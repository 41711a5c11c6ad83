/*
 * Supplies a single cover item to the media cache. Count and on-screen size are both 1, parallel
 * decoding is refused, and every index maps to the same cache set id. getMediaAt builds the item
 * lazily from the fragment's cached media item and returns that same object for any index
 * afterwards.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.modules.util.CacheFeedItem;

class CoverCacheProvider implements com.htc.zero.modules.util.MediaCacheManager.DataProvider<CacheFeedItem> {
    CacheFeedItem mCacheItem;
    final CollaborationViewerFragment fragment;

    CoverCacheProvider(CollaborationViewerFragment fragment) {
        super();
        this.fragment = fragment;
        this.mCacheItem = null;
    }

    @Override
    public int getOnScreenItemSize() {
        return 1;
    }

    @Override
    public boolean allowParallelDecodeAt(int index) {
        return false;
    }

    @Override
    public CacheFeedItem getMediaAt(int index) {
        // Built once and reused for every index, so a later change to the fragment's media item is
        // not reflected; while the fragment has none, null is returned and nothing is cached.
        if (this.mCacheItem != null) {
            return this.mCacheItem;
        }
        if (this.fragment.mCacheMediaItem == null) {
            Log.d(CollaborationViewerFragment.TAG, "getMediaAt: mCacheMediaItem is null, index = " + index);
            return null;
        }
        this.mCacheItem = new CacheFeedItem(this.fragment.mCacheMediaItem);
        this.mCacheItem.setUrl(this.fragment.mCacheMediaItem.getUrl());
        this.mCacheItem.setPath(this.fragment.mCacheMediaItem.getPath());
        // A missing type is inferred from the path. Any path containing ".mp4" becomes video (for
        // example "a/clip.mp4"), and other paths become photo; a null path also defaults to photo,
        // without the warning log.
        if (this.mCacheItem.getItemType() == null) {
            if (this.fragment.mCacheMediaItem.getPath() != null) {
                if (true == this.fragment.mCacheMediaItem.getPath().contains(".mp4")) {
                    this.mCacheItem.setItemType("video");
                } else {
                    this.mCacheItem.setItemType("photo");
                }
                Log.w(CollaborationViewerFragment.TAG, "[HtcZero][CollaborationViewerActivity][CacheDataProvider]: type recover: " + this.mCacheItem.getItemType() + " : " + this.mCacheItem.getPath());
            } else {
                this.mCacheItem.setItemType("photo");
            }
        }
        return this.mCacheItem;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int getCacheSetID(int index, int imageKey) {
        return 110;
    }
}
