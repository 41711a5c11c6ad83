/*
 * Backs the three-column grid with the activity's mMediaItemList. The constructor registers a
 * CacheDataProvider with the activity's cache manager and, for the account owner, starts an
 * indicator check whose listener later calls notifyDataSetChanged. getView reuses cells through a
 * ViewHolder tag, shows whatever bitmap the cache manager already holds, picks a type indicator,
 * and records which position each cell view shows so the activity's click handler can find it. The
 * activity must set mGridSize, mCacheManager, mCollaborator and mMediaItemList before constructing
 * this adapter.
 */
package com.htc.zero.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.htc.zero.R;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheList;

class CollaboratorShareListViewerActivity$ShareListAdapter extends BaseAdapter {
        final CollaboratorShareListViewerActivity activity;
		private final LayoutInflater mInflater;
        /**
         * Square cell size taken from activity.mGridSize, which setupGridView computes before
         * creating the adapter.
         */
        private final AbsListView.LayoutParams mParams;

        private CollaboratorShareListViewerActivity$ShareListAdapter$CacheDataProvider mCacheProvider = null;

        MediaCacheList<CacheFeedItem> mMediaList = new MediaCacheList<CacheFeedItem>();

        public CollaboratorShareListViewerActivity$ShareListAdapter(CollaboratorShareListViewerActivity activity) {
        	this.activity = activity;
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mParams = new AbsListView.LayoutParams(activity.mGridSize, activity.mGridSize);

            if (activity.mCacheManager != null) {
                if (mCacheProvider == null) {
                    mCacheProvider = new CollaboratorShareListViewerActivity$ShareListAdapter$CacheDataProvider(this);
                    activity.mCacheManager.setDataProvider(mCacheProvider);
                }

                // Allocate five screens' worth of items for low-quality bitmaps
                int sizeLQ = mCacheProvider.getOnScreenItemSize() * 5;
                // With an on-screen size of 18 this reserves 90 low-quality entries.
                activity.mCacheManager.setLQEnabled(sizeLQ);
            }
            // Only the account owner's items get the indicator check, matching the owner-only
            // branch in updateView.
            if (activity.mCollaborator.isAccountOwner()) {
            	activity.mIndicatorHelper.checkIndicator(activity.mMediaItemList, activity.getApplicationContext(), new CollaboratorShareListViewerActivity$IndicatorUpdateListener(activity));
            }
        }

        @Override
        public int getCount() {
            // The cache provider's getCount delegates here, so the grid and the cache report the
            // same size.
            return this.activity.mMediaItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.activity.mMediaItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because the list has no other stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and wires a holder only for new cells; recycled cells keep the holder from
            // their first inflation.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.collaborator_share_list_item, null);
                convertView.setLayoutParams(mParams);

                CollaboratorShareListViewerActivity$ShareListAdapter$ViewHolder holder = new CollaboratorShareListViewerActivity$ShareListAdapter$ViewHolder();
                holder.itemImg = (ImageView) convertView
                        .findViewById(R.id.collaborator_share_list_item_image);
                holder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.itemType = (ImageView) convertView
                        .findViewById(R.id.collaborator_share_list_item_type_image);

                convertView.setTag(holder);
            }

            // The tag is always set at inflation, so every cell this adapter creates carries a
            // holder.
            CollaboratorShareListViewerActivity$ShareListAdapter$ViewHolder holder = (CollaboratorShareListViewerActivity$ShareListAdapter$ViewHolder)convertView.getTag();

            updateView(holder, position);

            // A recycled view replaces its old entry, so the map always gives the position the
            // view shows now, which the click handler relies on.
            activity.mViewToSelectedIndexMap.put(convertView, position);

            return convertView;
        }

        /**
         * Returns without changes when the holder, the item or either image view is missing,
         * leaving the cell as it was.
         */
        private void updateView(CollaboratorShareListViewerActivity$ShareListAdapter$ViewHolder holder, final int position) {
            if (null == holder) {
                return;
            }

            MediaItem mediaItem = this.activity.mMediaItemList.get(position);
            if (null == mediaItem) {
                return;
            }

            if (holder.itemImg == null || holder.itemType == null) {
                return;
            }

            // Null when the bitmap is not decoded yet or the cache manager is gone; onBitmapUpdate
            // in the activity fills the view in later.
            GalleryBitmapDrawable bmpDrawable = getBitmap(position);
            GalleryBitmapDrawableHelper.setDrawableToImageView(holder.itemImg, bmpDrawable, null);
            String mediaType = mediaItem.getItemType();
            // For the owner, the indicator helper's type for the item path wins: 6 and 8 show the
            // video drawable, 5 the photo drawable; an unknown or null type falls back to the item
            // type string.
            if(this.activity.mCollaborator.isAccountOwner()) {
                String mediaUrl = mediaItem.getPath();
                Integer type = this.activity.mIndicatorHelper.getTypeByPath(mediaUrl);
                if (type != null) {
                    if (type == 6) {
                        holder.itemType.setVisibility(View.VISIBLE);
                        holder.itemType.setImageResource(R.drawable.media_indicator_video);
                    } else if (type == 5){
                        holder.itemType.setVisibility(View.VISIBLE);
                        holder.itemType.setImageResource(R.drawable.media_indicator_photo);
                    } else if (type == 8) {
                        holder.itemType.setVisibility(View.VISIBLE);
                        holder.itemType.setImageResource(R.drawable.media_indicator_video);
                    } else {
                        setIndicator(mediaType, holder.itemType);
                    }
                } else {
                    setIndicator(mediaType, holder.itemType);
                }
            }else {
                setIndicator(mediaType, holder.itemType);
            }
        }

        /**
         * Shows one of four drawables for the item types "video", "zoe", "3d_macro" and
         * "panorama", and hides the view for any other type; a null type throws
         * NullPointerException.
         */
        private void setIndicator(String mediaType, ImageView mediaTypeView){
            if (mediaType.equals("video")) {
                mediaTypeView.setVisibility(View.VISIBLE);
                mediaTypeView.setImageResource(R.drawable.media_indicator_selected);
            } else if (mediaType.equals("zoe")) {
                mediaTypeView.setVisibility(View.VISIBLE);
                mediaTypeView.setImageResource(R.drawable.media_indicator_unselected);
            } else if (mediaType.equals("3d_macro")) {
                mediaTypeView.setVisibility(View.VISIBLE);
                mediaTypeView.setImageResource(R.drawable.media_indicator_uploading);
            } else if (mediaType.equals("panorama")) {
                mediaTypeView.setVisibility(View.VISIBLE);
                mediaTypeView.setImageResource(R.drawable.media_indicator_failed);
            } else {
                mediaTypeView.setVisibility(View.INVISIBLE);
            }
        }


        // ------------------------------------------------------------------------------------------------------
        // Cache Manager
        //

        private GalleryBitmapDrawable getBitmap(int position) {
            // Returns null after onDestroy has released and cleared the cache manager.
            return this.activity.mCacheManager == null ? null : this.activity.mCacheManager
                    .getBitmap(position);
        }

        /**
         * Used by the activity's bitmap listener to reach a visible cell's thumbnail; a null cell
         * is logged and yields null.
         */
        public ImageView findPhotoById(View group) {
            ImageView photo = null;
            if (group != null) {
                photo = (ImageView)(group.findViewById(R.id.collaborator_share_list_item_image));
            } else {
                Log.w(CollaboratorShareListViewerActivity.TAG, "findPhotoById, group == null");
            }
            return photo;
        }
    }
