/*
 * Binds like entries to list rows and feeds a media cache manager one avatar entry per row
 * position. The inner provider builds each photo entry on first request from the like's avatar URL
 * and keeps it in mMediaList. notifyDataSetChanged, also called by setLikesData, empties that map
 * so the next requests rebuild entries from the current list. Until setCacheManagerReference
 * supplies a manager, or while a bitmap is not ready, getView shows the default avatar.
 */
package com.htc.zero.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.zero.R;
import com.htc.zero.cls.LikeItem;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.MediaCacheManager;

import java.util.List;
import java.util.Map;

/**
 * The people who liked a share: avatar, name, and "You" on the user's own row. The avatars come
 * from the cache manager, which reads their URLs through this adapter's data provider.
 */
public class ShareViewerAllLikesAdapter extends BaseAdapter {

    private final Context mContext;
    private final String mMyAccountId;
    private List<LikeItem> mLikes;
    private Map<String, Integer> mFollowStatus;
    private MediaCacheManager<CacheFeedItem> mCacheManager;
    /**
     * Keyed by list position; only CacheDataProvider.getMediaAt adds entries.
     */
    final SparseArray<CacheFeedItem> mMediaList = new SparseArray<CacheFeedItem>();

    public ShareViewerAllLikesAdapter(Context context, List<LikeItem> likes, String myAccountId) {
        mContext = context;
        mLikes = likes;
        mMyAccountId = myAccountId;
    }

    public void setLikesData(List<LikeItem> likes) {
        mLikes = likes;
        notifyDataSetChanged();
    }

    public void setFollowStatus(Map<String, Integer> followStatus) {
        mFollowStatus = followStatus;
        notifyDataSetChanged();
    }

    /**
     * A null manager is stored as is and leaves getView on the default avatar.
     */
    public void setCacheManagerReference(MediaCacheManager<CacheFeedItem> cacheManager) {
        mCacheManager = cacheManager;
        if (mCacheManager != null) {
            mCacheManager.setDataProvider(new CacheDataProvider());
        }
    }

    public ImageView findPhotoById(View convertView) {
        return convertView == null ? null : (ImageView) convertView.findViewById(R.id.likes_item_avatar);
    }

    @Override
    public int getCount() {
        return mLikes == null ? 0 : mLikes.size();
    }

    @Override
    public Object getItem(int position) {
        return mLikes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with attachToRoot false, since the list view adds the returned row itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.likes_list_item, parent, false);
        LikeItem like = mLikes.get(position);
        // A null account id marks no row as the user's own. Other names are joined with a space
        // and trimmed, so first "Ann" and last "" show as "Ann".
        boolean isMe = mMyAccountId != null && mMyAccountId.equals(like.getUserId());
        ((TextView) view.findViewById(R.id.likes_item_name)).setText(isMe
                ? mContext.getString(R.string.self_you)
                : String.format("%s %s", like.getFirstName(), like.getLastName()).trim());
        ImageView avatar = findPhotoById(view);
        if (mCacheManager != null && mCacheManager.getBitmap(position) != null) {
            avatar.setImageDrawable(mCacheManager.getBitmap(position));
        } else {
            avatar.setImageResource(R.drawable.default_avatar);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Cleared before the base notification so redrawn rows get entries built from the current
        // list.
        mMediaList.clear();
        super.notifyDataSetChanged();
    }

    private class CacheDataProvider implements MediaCacheManager.DataProvider<CacheFeedItem> {

        @Override
        public CacheFeedItem getMediaAt(int position) {
            // Returns null instead of throwing, e.g. position 2 when only two likes exist.
            if (mLikes == null || position < 0 || position >= mLikes.size()) {
                return null;
            }
            CacheFeedItem entry = mMediaList.get(position);
            if (entry == null) {
                entry = new CacheFeedItem();
                entry.setItemType("photo");
                entry.setUrl(mLikes.get(position).getAvatar());
                mMediaList.put(position, entry);
            }
            return entry;
        }

        @Override
        public int getCacheSetID(int position, int type) {
            // Every avatar shares cache set 118, whatever the arguments.
            return 118;
        }

        @Override
        public boolean allowParallelDecodeAt(int position) {
            return false;
        }

        @Override
        public int getOnScreenItemSize() {
            return 10;
        }

        @Override
        public int getCount() {
            // One cache index per row, so cache position n is mLikes entry n.
            return ShareViewerAllLikesAdapter.this.getCount();
        }
    }
}
