/*
 * Supplies the media cache with exactly one avatar item, built lazily from the fragment's
 * mCacheMediaItem. The provider reports one item, one item on screen and no parallel decoding.
 * Once built, the same item is returned for every index.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.modules.util.CacheFeedItem;

class ProfileAvatarDataProvider implements com.htc.zero.modules.util.MediaCacheManager.DataProvider<CacheFeedItem> {
    final ProfileInfoShowTask task;
    CacheFeedItem mCacheItem = null;

    ProfileAvatarDataProvider(ProfileInfoShowTask task) {
        this.task = task;
    }

    public int getCacheSetID(int index, int decodeLevel) {
        // Every index uses cache set 113, the same set that ProfileInfoShowTask registers with
        // addCacheSet.
        byte cacheSetId = 113;

        switch (index) {
            default:
                return cacheSetId;
        }
    }

    public int getCount() {
        return 1;
    }

    public boolean allowParallelDecodeAt(int index) {
        return false;
    }

    public CacheFeedItem getMediaAt(int index) {
        CacheFeedItem item = null;
        // After the first build, the stored item is returned and mCacheMediaItem is no longer read
        // by this provider.
        if(this.mCacheItem != null) {
            item = this.mCacheItem;
        } else {
            MediaItem mediaItem = this.task.listener.profileFragment.mCacheMediaItem;
            // Null is returned without storing anything, so the next call tries again.
            if(mediaItem == null) {
                Log.d(ProfileFragment.TAG, "getMediaAt: mCacheMediaItem is null, index = " + index);
            } else {
                if(mediaItem != null && mediaItem.getCover() != null) {
                    // When the item has a cover, the cover is decoded in place of the item itself.
                    mediaItem = mediaItem.getCover();
                }

                this.mCacheItem = new CacheFeedItem(mediaItem);
                if(mediaItem != null) {
                    // The url and path come from the chosen item, which is the cover when one
                    // exists.
                    this.mCacheItem.setUrl(mediaItem.getUrl());
                    this.mCacheItem.setPath(mediaItem.getPath());
                }

                item = this.mCacheItem;
            }
        }

        return item;
    }

    public int getOnScreenItemSize() {
        return 1;
    }
}
