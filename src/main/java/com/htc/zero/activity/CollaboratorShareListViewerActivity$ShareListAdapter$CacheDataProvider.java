/*
 * Feeds the media cache manager with one cache entry per grid position, built lazily from the
 * adapter's media items. Each entry is created on first request and stored in the adapter's
 * mMediaList, so later requests for the same index return the same entry. The count comes from the
 * adapter, so the cache sees the same size as the grid.
 */
package com.htc.zero.activity;

import android.util.Log;

import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.modules.util.CacheFeedItem;

class CollaboratorShareListViewerActivity$ShareListAdapter$CacheDataProvider implements com.htc.zero.modules.util.MediaCacheManager.DataProvider<CacheFeedItem> {
        final CollaboratorShareListViewerActivity$ShareListAdapter adapter;

		CollaboratorShareListViewerActivity$ShareListAdapter$CacheDataProvider(CollaboratorShareListViewerActivity$ShareListAdapter adapter) {
			this.adapter = adapter;
        }

        @Override
        public int getCount() {
        	return this.adapter.getCount();
        }

        @Override
        public CacheFeedItem getMediaAt(int index) {
            Object oMediaItem = null;
            try {
                // getItem indexes the activity's list directly, so an out-of-range index throws;
                // it is logged here and the method returns null.
                oMediaItem = this.adapter.getItem(index);
            } catch (Exception e) {
                Log.w(CollaboratorShareListViewerActivity.TAG, "[getMediaAt] " + e);
            }

            if (oMediaItem instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem)oMediaItem;

                // Looks up an entry built earlier for this index, so each position gets only one
                // CacheFeedItem.
                CacheFeedItem mediaInfo = this.adapter.mMediaList.get(index);

                if(mediaInfo == null)
                {
                	mediaInfo = makeNewCacheFeed(mediaItem);
                	this.adapter.mMediaList.put(index, mediaInfo);
                }
                return mediaInfo;
            }

            return null;
        }

        /**
         * Copies the item's URL and local path into the new entry, which the cache uses to locate
         * the bitmap source.
         */
        private CacheFeedItem makeNewCacheFeed(MediaItem mediaItem) {
            CacheFeedItem newCacheFeedItem = new CacheFeedItem(mediaItem);
            if(null == mediaItem)
            {
            	return newCacheFeedItem;
            }
            newCacheFeedItem.setUrl(mediaItem.getUrl());
            newCacheFeedItem.setPath(mediaItem.getPath());
            return newCacheFeedItem;
        }

        @Override
        public int getCacheSetID(int index, int numberOfThread) {
            // Always returns 113, the same cache set id that the activity registers with
            // addCacheSet in onCreate.
            return 113;
        }

        @Override
        public boolean allowParallelDecodeAt(int index) {
            return false;
        }

        @Override
        public int getOnScreenItemSize() {
            // Also sets the low-quality cache size in the adapter constructor: 18 times 5 gives 90
            // items.
            return 18;
        }
    }
