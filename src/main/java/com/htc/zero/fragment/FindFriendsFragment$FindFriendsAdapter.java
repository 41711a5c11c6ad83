/*
 * Backs the friends ListView with a list of FindFriendsFragment$ViewData. Each row shows an
 * avatar, a display name and a follow button whose icon follows the row's follow status. Avatars
 * come from the fragment's media cache manager by position, and the CacheDataProvider this adapter
 * registers feeds that manager. notifyDataSetChanged drops the items cached by position and resets
 * the manager's index table before refreshing, then registers the pre-draw listener again so that
 * precaching restarts at the first visible row.
 */
package com.htc.zero.fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.zero.R;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheList;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.CommonUtils;

import java.util.List;

class FindFriendsFragment$FindFriendsAdapter extends BaseAdapter {
    final FindFriendsFragment fragment;
    /**
     * Holds the very list passed to setData; the follow callbacks change entries' followStatus in
     * place and then call notifyDataSetChanged.
     */
    private List<FindFriendsFragment$ViewData> mFriendsList = null;
    private FindFriendsFragment$FindFriendsAdapter$CacheDataProvider mCacheProvider = null;
    private View.OnLayoutChangeListener mLayoutChangeListener = new FindFriendsFragment$FindFriendsAdapter$LayoutChangeListener(this);
    /**
     * CacheFeedItems keyed by adapter position, filled by CacheDataProvider.getMediaAt.
     */
    MediaCacheList<CacheFeedItem> mMediaList = new MediaCacheList<CacheFeedItem>();

    public FindFriendsFragment$FindFriendsAdapter(FindFriendsFragment fragment) {
        this.fragment = fragment;
        // The provider is created only when the cache manager exists, which onCreate sets up when
        // an activity is attached; 9 on-screen items × 3 = 27 is passed to setLQEnabled.
        if (fragment.mCacheManager != null) {
            if (mCacheProvider == null) {
                mCacheProvider = new FindFriendsFragment$FindFriendsAdapter$CacheDataProvider(this);
                fragment.mCacheManager.setDataProvider(mCacheProvider);
            }
            int maxOnScreenShowItems = mCacheProvider.getOnScreenItemSize();
            fragment.mCacheManager.setLQEnabled(maxOnScreenShowItems * 3);
        }
    }

    public void setData(List<FindFriendsFragment$ViewData> list) {
        mFriendsList = list;
    }

    @Override
    public int getCount() {
        return mFriendsList == null ? 0 : mFriendsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, including every position when no data is set, return null
        // instead of throwing.
        return (position < 0 || position >= getCount()) ? null : mFriendsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        FindFriendsFragment$ViewHolder holder = null;

        // A new row inflates follower_list_item and keeps its views and its own click listener in
        // a ViewHolder tag; recycled rows reuse that holder.
        if (convertView == null) {
            if (fragment.mActivity != null) {
                view = fragment.mActivity.getLayoutInflater().inflate(R.layout.follower_list_item, null);

                holder = new FindFriendsFragment$ViewHolder();
                holder.itemTileImage = (ImageView) view.findViewById(R.id.item_tile_image);
                holder.itemTileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                holder.item2LineText = (HtcListItem2LineText) view.findViewById(R.id.following_user_name);
                holder.actionButton = (HtcImageButton) view.findViewById(R.id.following_user_button);
                holder.onClickListener = new FindFriendsFragment$FollowButtonOnClickListener(fragment);

                view.setTag(holder);
            }
            else {
                Log.d(FindFriendsFragment.TAG, "getView: mActivity is null");
                // Without an activity there is no inflater, so no row is produced.
                return null;
            }

        }
        else {
            view = convertView;
            holder = (FindFriendsFragment$ViewHolder) view.getTag();
        }

        if (holder != null) {
            // Passes the cached bitmap for this position, or null when no cache manager exists,
            // together with the default avatar loaded in onCreate.
            GalleryBitmapDrawableHelper.setDrawableToImageView(holder.itemTileImage,
                    getBitmap(position), 
                    fragment.mDefaultDrawable,
                    null);

            if (mFriendsList != null) {
                FindFriendsFragment$ViewData myCurrentViewData = mFriendsList.get(position);
                if (myCurrentViewData != null) {
                    if (holder.actionButton != null) {
                        // The button's tag carries this row's data, which
                        // FindFriendsFragment$FollowButtonOnClickListener reads to choose follow,
                        // unfollow or cancel.
                        holder.actionButton.setTag(myCurrentViewData);
                    }
                    if (holder.item2LineText != null) {
                        String displayName = CommonUtils.getDisplayName(myCurrentViewData.firstName,
                                myCurrentViewData.lastName,
                                myCurrentViewData.email);
                        holder.item2LineText.setPrimaryText(displayName);
                        holder.item2LineText.setSecondaryTextVisibility(View.GONE);
                    }
                    updateFollowButton(holder, myCurrentViewData.followStatus);
                    // Relabels the header's follow-all button on every bound row, because statuses
                    // change as follow tasks complete.
                    fragment.updateFollowAllButton(mFriendsList);
                }
            }
            // All rows share one listener, which widens the button's touch area after each layout.
            view.addOnLayoutChangeListener(mLayoutChangeListener);
        }
        return view;
    }

    /**
     * Requested, Following and Unfollowing all attach the row's click listener and show the
     * button; You hides it with INVISIBLE, which keeps its space in the row.
     */
    private void updateFollowButton(FindFriendsFragment$ViewHolder viewHolder, FindFriendsFragment$ViewData$FollowStatus status) {
        if (fragment.mActivity == null) {
            Log.d(FindFriendsFragment.TAG, "updateFollowButton: mActivity is null");
        }
        if (viewHolder == null) {
            Log.d(FindFriendsFragment.TAG, "updateFollowButton: viewHolder is null");
            return;
        }
        if (viewHolder.actionButton == null) {
            Log.d(FindFriendsFragment.TAG, "updateFollowButton: viewHolder.actionButton = " + viewHolder.actionButton);
            return;
        }
        switch (status) {
            case Requested:
                // No icon, as on a newly inflated row; a recycled row may hold a check or add.
                viewHolder.actionButton.setIconDrawable(null);
                viewHolder.actionButton.setOnClickListener(viewHolder.onClickListener);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                break;
            case Following:
                viewHolder.actionButton.setIconDrawable(fragment.mCheckIcon);
                viewHolder.actionButton.setOnClickListener(viewHolder.onClickListener);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                break;
            case Unfollowing:
                viewHolder.actionButton.setIconDrawable(fragment.mAddIcon);
                viewHolder.actionButton.setOnClickListener(viewHolder.onClickListener);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                break;
            case You:
                viewHolder.actionButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

    }

    private GalleryBitmapDrawable getBitmap(int position) {
        // Null after onDestroy has released the manager, or when onCreate never created it.
        return (fragment.mCacheManager == null) ? null : fragment.mCacheManager.getBitmap(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Cached items are keyed by position, so they are dropped before positions can point at
        // different people.
        if (mMediaList != null) {
            mMediaList.clear();
        }
        MediaCacheManager m = fragment.mCacheManager;
        if (m != null) {
            m.resetIndexTable();
        }
        super.notifyDataSetChanged();
        // The pre-draw listener removes itself once it runs, so it is registered again after each
        // refresh.
        fragment.addPreDrawHandler();
    }
}
