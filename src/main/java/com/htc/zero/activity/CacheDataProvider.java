/*
 * Feeds the activity's media cache manager with one cache item per invite-list row. Each item is
 * built lazily from the row's map and kept in the adapter's mMediaList under the row index. The
 * manager asks through this provider for the count, the items and the on-screen size. The adapter
 * clears mMediaList whenever its data changes, so items are rebuilt for the new row order.
 */
package com.htc.zero.activity;

import android.util.Log;
import android.util.SparseArray;

import com.htc.zero.activity.ContactPickerGeneric.ContactInfo;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.MediaCacheManager.DataProvider;

/** Data provider interface for cache manager. */
class CacheDataProvider implements DataProvider<CacheFeedItem> {


	private
	final InviteFriendAdapter adapter;


	CacheDataProvider(InviteFriendAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCacheSetID(int listIndex, int cacheIndex) {
		// Every index uses cache set 118, the set the activity registers with addCacheSet.
		return 118;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public CacheFeedItem getMediaAt(int index) {
		Object item = null;
		try {
			// A failing lookup, such as an index past the end of the list, is logged and yields
			// null.
			item = adapter.getItem(index);
		} catch (Exception e) {
			Log.w(InviteFriends.TAG, "[getMediaAt] " + e);
		}
		CacheFeedItem ret = null;

		// Every row is a map, so divider rows also get an item; with neither a friend key nor a
		// contact key, that item carries only the "photo" type.
		if (item instanceof SparseArray<?>) {
			ret = adapter.mMediaList.get(index);
			SparseArray<Object> items = (SparseArray<Object>) item;
			if ((ret == null)) {
				ret = makeNewCacheFeed(items);
				adapter.mMediaList.put(index, ret);
			}
		}
		return ret;
	}

	/**
	 * The adapter enables low-quality caching for three times this size, 27 rows.
	 */
	@Override
	public int getOnScreenItemSize() {
		// Number of items on screen at once.
		return 9;
	}

	@Override
	public boolean allowParallelDecodeAt(int index) {
		return false;
	}

	private CacheFeedItem makeNewCacheFeed(SparseArray<Object> followeeItems)  {
		CacheFeedItem cacheFeed = new CacheFeedItem();
		if (followeeItems != null) {
			// Friends give their photo as a URL and contacts as a path, both read from the same
			// photo URI string.
			cacheFeed.setItemType("photo");
			if(followeeItems.get(InviteFriends.TYPE_FRIEND) != null) {
				ContactInfo contactInfo = (ContactInfo) followeeItems.get(InviteFriends.TYPE_FRIEND);
				if(contactInfo != null){
				    String uriPhoto = contactInfo.getPhotoUriString();
				    cacheFeed.setUrl(uriPhoto);
				} else {
					Log.i(InviteFriends.TAG, "TYPE_FRIEND_ZOE contactInfo null.");
				}
			}
			else {
			    ContactInfo contactInfo = (ContactInfo) followeeItems.get(InviteFriends.TYPE_FRIEND_CONTACT);
			    if(contactInfo != null){
                    String uriPhoto = contactInfo.getPhotoUriString();
                    cacheFeed.setPath(uriPhoto);
                } else {
                    Log.i(InviteFriends.TAG, "TYPE_FRIEND_CONTACT contactInfo null.");
                }
			}
		}
		return cacheFeed;
	}
}
