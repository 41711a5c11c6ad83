/*
 * Supplies the media cache manager with one CacheFeedItem per adapter row. Each item is built on
 * first request from the row's avatar URL and kept in the adapter's mMediaList by position. The
 * adapter's notifyDataSetChanged clears that list, so items are rebuilt after the data changes.
 */
package com.htc.zero.fragment;

import android.util.Log;

import com.htc.zero.modules.util.CacheFeedItem;

class FindFriendsFragment$FindFriendsAdapter$CacheDataProvider implements com.htc.zero.modules.util.MediaCacheManager.DataProvider<CacheFeedItem> {
    final FindFriendsFragment$FindFriendsAdapter adapter;
    FindFriendsFragment$FindFriendsAdapter$CacheDataProvider(FindFriendsFragment$FindFriendsAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public int getCacheSetID(int position, int mediaType) {
        // Every row uses cache set 115, the set onCreate registers with addCacheSet.
        return 115;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public CacheFeedItem getMediaAt(int position) {
        CacheFeedItem mediaItem = null;

        Log.w(FindFriendsFragment.TAG, "[getMediaAt] index = " + position);
        Object obj = null;
        try {
            // getItem returns null for out-of-range positions, so the method then returns null
            // without building an item.
            obj = adapter.getItem(position);
        } catch (Exception e) {
            Log.w(FindFriendsFragment.TAG, "[getMediaAt] " + e);
        }

        if (!(obj instanceof FindFriendsFragment$ViewData)) {
            Log.w(FindFriendsFragment.TAG, "[getMediaAt] obj is null");
        } else {
            FindFriendsFragment$ViewData viewData = (FindFriendsFragment$ViewData) obj;
            mediaItem = adapter.mMediaList.get(position);

            if (mediaItem == null) {
                mediaItem = makeNewCacheFeed(viewData);
                adapter.mMediaList.put(position, mediaItem);
            }
        }

        return mediaItem;
    }

    private CacheFeedItem makeNewCacheFeed(FindFriendsFragment$ViewData viewData) {
        CacheFeedItem item = new CacheFeedItem();
        if ((viewData != null)) {
            item.setItemType("photo");
            item.setUrl(viewData.avatar);
        }
        return item;
    }

    @Override
    public int getOnScreenItemSize() {
        // The adapter constructor multiplies this by 3 and passes 9 × 3 = 27 to setLQEnabled.
        return 9;
    }

    @Override
    public boolean allowParallelDecodeAt(int position) {
        return false;
    }
}
