/*
 * Shows a collaboration as a list with one row per MediaItemCollection and feeds the row covers to
 * a MediaCacheManager through a flat index. setupView stores the collections and installs a fresh
 * ClipsAdapter, which fills each row's name and clip count and hides covers beyond that count.
 * CoverProvider maps a cache index to row position / 3 and cover position % 3, so the cache sees
 * three slots per row whether or not each slot has a clip. MediaItemCollection wraps one
 * Collaborator and returns defaults when the collaborator or its share list is null.
 */
package com.htc.zero.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.zero.R;
import com.htc.zero.a.ClipsDataHost;
import com.htc.zero.download.CollaborationDownloadManager;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.MediaCacheManager;

import java.util.List;

/**
 * The clips of a collaboration: one row per collaborator with the name, the clip count and the
 * first three covers. The cache manager decodes the covers under index row * 3 + cover, which is
 * how the hosting page finds the cover to fill.
 */
public class ClipsView extends ListView {

    private List<MediaItemCollection> mCollections;
    private ClipsDataHost mDataViewBinder;
    private CollaborationDownloadManager mDownloadManager;
    private ViewMode mViewMode = ViewMode.ViewModeCollaboration;
    private int mRemainingCount = 0;

    public ClipsView(Context context) {
        super(context);
    }

    public ClipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataViewBinder(ClipsDataHost binder) {
        mDataViewBinder = binder;
    }

    /**
     * Adds the listener to the view tree observer; each call adds one more listener rather than
     * replacing an earlier one.
     */
    public void setOnPreDrawListener(ViewTreeObserver.OnPreDrawListener listener) {
        getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * The remaining count is the number of the user's clips still uploading, shown on the
     * user's own row.
     */
    public void setupView(List<MediaItemCollection> collections, CollaborationDownloadManager downloadManager,
            ViewMode mode, int remainingCount) {
        mCollections = collections;
        mDownloadManager = downloadManager;
        mViewMode = mode;
        mRemainingCount = remainingCount;
        // Installing a new adapter makes the list rebuild all rows from the new collections.
        setAdapter(new ClipsAdapter());
    }

    public void setCacheManager(MediaCacheManager<CacheFeedItem> cacheManager) {
        // A null manager is ignored; otherwise the manager pulls covers from this view's
        // collections.
        if (cacheManager != null) {
            cacheManager.setDataProvider(new CoverProvider());
        }
    }

    private class ClipsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCollections == null ? 0 : mCollections.size();
        }

        @Override
        public Object getItem(int position) {
            return mCollections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView only when it is a ClipsItemView; otherwise it inflates the row
            // layout.
            ClipsItemView view = convertView instanceof ClipsItemView ? (ClipsItemView) convertView
                    : (ClipsItemView) LayoutInflater.from(getContext()).inflate(R.layout.clips_item_view, parent, false);
            MediaItemCollection collection = mCollections.get(position);
            ((TextView) view.findViewById(R.id.clips_item_name)).setText(collection.getName());
            int count = collection.getItemCount();
            String countText = getResources().getQuantityString(R.plurals.clips_item_count, count, count);
            // Example: with 4 clips and 2 still uploading, the owner's row shows the uploading
            // string built from the plural text and 2. Other rows show the plural text only.
            if (collection.isAccountOwner() && mRemainingCount > 0) {
                countText = getResources().getString(R.string.clips_item_uploading, countText, mRemainingCount);
            }
            ((TextView) view.findViewById(R.id.clips_item_count)).setText(countText);
            // Clearing each drawable keeps a recycled row from showing its previous collection's
            // covers. INVISIBLE, unlike GONE, keeps the slot's space. Example: with 2 clips, slots
            // 0 and 1 are shown and slot 2 is hidden.
            for (int i = 0; i < 3; i++) {
                view.getCover(i).setImageDrawable(null);
                view.getCover(i).setVisibility(i < count ? View.VISIBLE : View.INVISIBLE);
            }
            return view;
        }
    }

    private class CoverProvider implements MediaCacheManager.DataProvider<CacheFeedItem> {
        @Override
        public CacheFeedItem getMediaAt(int position) {
            // Example: with 3 collections, getCount is 9 and position 7 maps to row 2, cover 1.
            // Position 9 would give row 3 and returns null.
            if (mCollections == null || position < 0 || position / 3 >= mCollections.size()) {
                return null;
            }
            MediaItem item = mCollections.get(position / 3).getItem(position % 3);
            // Null when the row has fewer clips than the slot index.
            if (item == null) {
                return null;
            }
            // A "zoe" clip shows its own cover picture.
            MediaItem source = "zoe".equals(item.getItemType()) && item.getCover() != null ? item.getCover() : item;
            // The type and path come from the cover item when the clip is a "zoe" item with a
            // cover, and from the clip itself otherwise.
            CacheFeedItem entry = new CacheFeedItem();
            entry.setItemType(source.getItemType());
            entry.setPath(source.getPath());
            return entry;
        }

        @Override
        public int getCacheSetID(int position, int type) {
            // Every position and type returns the same set id.
            return 120;
        }

        @Override
        public boolean allowParallelDecodeAt(int position) {
            return false;
        }

        @Override
        public int getOnScreenItemSize() {
            return 9;
        }

        @Override
        public int getCount() {
            // Three slots per row, matching the position / 3 and position % 3 mapping in
            // getMediaAt.
            return mCollections == null ? 0 : mCollections.size() * 3;
        }
    }

    public enum ViewMode {
        ViewModeCollaboration,
        ViewModeChronological
    }

    public static class MediaItemCollection {

        private static final String TAG = MediaItemCollection.class.getSimpleName();

        private final Collaborator mCollaborator;
        private final String mCollaborateId;

        public MediaItemCollection(Collaborator collaborator, String collaborateId) {
            mCollaborator = collaborator;
            mCollaborateId = collaborateId;
        }

        public String getCollaborateId() {
            return mCollaborateId;
        }

        public boolean isAccountOwner() {
            // A null collaborator logs a warning and counts as not the owner.
            boolean isAccountOwner = false;
            if (null == mCollaborator) {
                Log.w(TAG, "isAccountOwner, mCollaborator is null");
            } else {
                isAccountOwner = mCollaborator.isAccountOwner();
            }
            return isAccountOwner;
        }

        public String getName() {
            String name = null;
            if (null == mCollaborator) {
                Log.w(TAG, "getName, mCollaborator is null");
            } else {
                // Missing name parts become empty strings, so first name "A" with no last name
                // gives "A ", and no names give " ". Returns null when there is no collaborator.
                name = String.format("%s %s", (TextUtils.isEmpty(mCollaborator.getFirstName()) ? "" : mCollaborator
                        .getFirstName()), (TextUtils.isEmpty(mCollaborator.getLastName()) ? "" : mCollaborator
                        .getLastName()));
            }
            return name;
        }

        public int getItemCount() {
            int count = 0;
            if (null == mCollaborator) {
                Log.w(TAG, "getItemCount, mCollaborator is null");
            } else {
                // A missing share list counts as 0 clips.
                if (null != mCollaborator.getShareList()) {
                    count = mCollaborator.getShareList().size();
                }
            }
            return count;
        }

        public MediaItem getItem(int index) {
            MediaItem mediaItem = null;
            if (null == mCollaborator) {
                Log.w(TAG, "getItem, mCollaborator is null, index: " + index);
            } else {
                List<MediaItem> shareList = mCollaborator.getShareList();
                if (null == shareList) {
                    Log.w(TAG, "getItem, shareList is null, index: " + index);
                } else {
                    // Out-of-range indexes log a warning and return null, which getMediaAt relies
                    // on for empty cover slots.
                    if (index < 0 || shareList.size() <= index) {
                        Log.w(TAG, "getItem, illegal index: " + index);
                    } else {
                        mediaItem = shareList.get(index);
                    }
                }
            }
            return mediaItem;
        }

        public Collaborator getRelatedCollaborator() {
            return mCollaborator;
        }
    }
}
