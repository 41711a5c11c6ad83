/*
 * Feeds MediaCacheManager the contact photos for ContactCursorAdapter. Counts come from the
 * adapter's cursor, and items are built lazily from the PHOTO_URI column and stored in the
 * adapter's mMediaList by position. The adapter's notifyDataSetChanged clears that list, so
 * positions are rebuilt against the current cursor.
 */
package com.htc.zero.adapter;

import android.database.Cursor;
import android.provider.ContactsContract.Contacts;

import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.MediaCacheManager.DataProvider;

class CacheDataProvider implements DataProvider<CacheFeedItem> {

    final ContactCursorAdapter adapter;
    CacheDataProvider(ContactCursorAdapter instance)
    {
        this.adapter = instance;
    }
    
    @Override
    public int getCacheSetID(int groupPosition, int childPosition) {
        // Every position maps to the same cache set.
        return 118;
    }

    @Override
    public int getCount() {
        int retValue = 0;
        Cursor aCursor = this.adapter.getCursor();
        if ( aCursor != null && !aCursor.isClosed() ) {
            retValue = this.adapter.getCursor().getCount();
        }
        return retValue;
    }

    @Override
    public CacheFeedItem getMediaAt(int position) {
        CacheFeedItem aCacheImageItem = null;
        if ( this.adapter.mMediaList != null ) {
            Cursor aCursor = this.adapter.getCursor();
            aCacheImageItem = this.adapter.mMediaList.get(position);
            // A cached item is returned even when the cursor is closed or the position is out of
            // range. A new item is built only for a valid position on an open cursor.
            if ( aCursor != null && !aCursor.isClosed() && position >= 0 && position < aCursor.getCount() ) {
                aCursor.moveToPosition(position);
                String path = aCursor
                        .getString(aCursor.getColumnIndex(Contacts.PHOTO_URI));
                if ( aCacheImageItem == null) {
                    aCacheImageItem = makeNewCacheFeed(path);
                    this.adapter.mMediaList.put(position, aCacheImageItem);
                }
            }
        }
        return aCacheImageItem;
    }

    private CacheFeedItem makeNewCacheFeed(String path) {
        CacheFeedItem retValue = new CacheFeedItem();

        // A null PHOTO_URI yields an item with no type or path set.
        if (path != null) {
            retValue.setItemType("photo");
            retValue.setPath(path);
        }
        return retValue;
    }

    @Override
    public int getOnScreenItemSize() {
        // The adapter multiplies this by 3, so the cache manager's LQ setting becomes 27.
        return 9;
    }

    @Override
    public boolean allowParallelDecodeAt(int position) {
        return false;
    }

}
