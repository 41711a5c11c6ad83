/*
 * Feeds the adapter's list rows to a media cache manager as CacheFeedItem entries. Cache positions
 * are the list positions shifted by one: cache position 0 and 1 both read list item 0. Items are
 * built once per cache position and kept in the adapter's mMediaList map, so later lookups reuse
 * them. Batches are grouped into set ids by where they start relative to mTopRemixIndex.
 */
package com.htc.zero.adapter;

import android.util.Log;

import com.htc.zero.fragment.ShareViewerLayoutFragment$ShareViewItem;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.modules.util.CacheFeedItem;

class IndividualShareViewerAdapter$CacheDataProvider implements
		com.htc.zero.modules.util.MediaCacheManager.DataProvider<CacheFeedItem> {
	final IndividualShareViewerAdapter adapter;

	IndividualShareViewerAdapter$CacheDataProvider(
			IndividualShareViewerAdapter shareviewerlayoutadapter) {
		adapter = shareviewerlayoutadapter;
	}

	/**
	 * Batches starting at 0 get 110. Batches starting at or after mTopRemixIndex get 114, unless
	 * that index is -1. All other batches get 115. For example, with mTopRemixIndex 4, start 5
	 * gives 114 and start 2 gives 115.
	 */
	public int getCacheSetID(int start_position, int count) {
		return (start_position == 0) ? 110
				: (start_position >= adapter.mTopRemixIndex && adapter.mTopRemixIndex != -1) ? 114
						: 115;
	}

	/**
	 * One extra slot: 5 rows give 6 entries, and an empty list stays 0. The row count is the one
	 * the adapter took on the main thread at its last change.
	 */
	public int getCount() {
		int count = adapter.mCount;
		return (count > 0) ? (count + 1) : count;
	}

	/**
	 * Position 3 reads list item 2, while positions 0 and 1 both read item 0. If the lookup throws
	 * or returns a non-ShareViewItem, this returns null and nothing is cached.
	 */
	public CacheFeedItem getMediaAt(int position) {
		CacheFeedItem cacheFeedItem = null;
		int absoultePosition = (position == 0) ? position : (position - 1);
		Object feedItem = null;

		try {
			feedItem = adapter.getItem(absoultePosition);
		} catch (Exception e) {
			Log.w(adapter.TAG, "[getMediaAt] " + e);
		}

		if (feedItem instanceof ShareViewerLayoutFragment$ShareViewItem) {
			ShareViewerLayoutFragment$ShareViewItem item = (ShareViewerLayoutFragment$ShareViewItem) feedItem;
			// The map is keyed by cache position, not list position, so entries 0 and 1 stay
			// separate even though both come from item 0.
			cacheFeedItem = adapter.mMediaList
					.get(Integer.valueOf(position));
			if (cacheFeedItem == null) {
				cacheFeedItem = makeNewCacheFeed(item, position);
				adapter.mMediaList.put(Integer.valueOf(position),
						cacheFeedItem);
			}
		}
		return cacheFeedItem;

	}

	/**
	 * Types 0, 1, 11, 12 and 13 become "photo" entries. Any other type gets a CacheFeedItem with
	 * no type or URL set, and that empty entry is still cached by the caller.
	 */
	private CacheFeedItem makeNewCacheFeed(ShareViewerLayoutFragment$ShareViewItem item, int position) {
		CacheFeedItem cacheFeedItem = null;
		if (item == null) {
			return cacheFeedItem;
		}

		cacheFeedItem = new CacheFeedItem();

		switch (item.getType()) {
		case 0:
		case 1:
		case 11:
		case 12:
		case 13:
			cacheFeedItem.setItemType("photo");
			// Cache position 0 uses the cover media URL, if there is a cover. Every later position
			// uses the item's icon URL.
			if (position == 0) {
				MediaItem cover = item.getCover();
				if (cover != null)
					cacheFeedItem.setUrl(cover.getUrl());
			} else {
				cacheFeedItem.setUrl(item.getIconUrl());
			}
			break;

		default:
			break;
		}
		return cacheFeedItem;
	}

	/**
	 * Fixed at 9 whatever the list size.
	 */
	public int getOnScreenItemSize() {
		return 9;
	}

	@Override
	public boolean allowParallelDecodeAt(int index) {
		return false;
	}
}
