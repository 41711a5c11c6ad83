/*
 * Presents the activity's mInviteFriendList as a list in which each row is a one-entry SparseArray
 * whose key is the row type. Divider and subtitle keys become separator rows. Friend and contact
 * keys become rows with a photo, a name and a button whose icon shows whether the person is in
 * mSelectedFriendList. Photos come from the activity's media cache manager, which this adapter
 * feeds through CacheDataProvider. Each data change clears the per-row cache items, resets the
 * manager's index table and re-adds the activity's pre-draw precache listener.
 */
package com.htc.zero.activity;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.zero.R;
import com.htc.zero.activity.ContactPickerGeneric.ContactInfo;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheList;
import com.htc.zero.modules.util.MediaCacheManager;

class InviteFriendAdapter extends BaseAdapter {

	private CacheDataProvider mCacheProvider = null;
	MediaCacheList<CacheFeedItem> mMediaList = new MediaCacheList<CacheFeedItem>();
	private LayoutInflater mInflater;
	private Context mContext;
	private
	final InviteFriends activity;


	/**
	 * Registers itself, through a CacheDataProvider, as the cache manager's data source; when
	 * there is no manager, getBitmap yields null for every row.
	 */
	public InviteFriendAdapter(InviteFriends activity, Context context) {
		this.activity = activity;
		mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (activity.mCacheManager != null) { 
        	if (mCacheProvider == null) {
        		mCacheProvider = new CacheDataProvider(this);
    			activity.mCacheManager.setDataProvider(mCacheProvider);
        	}
    		// Enable low quality caching for three screens of items.
    		activity.mCacheManager.setLQEnabled(mCacheProvider.getOnScreenItemSize() * 3);
        }         		
    }

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// The count is zero when the activity has no list, so the ListView shows nothing.
		int count = 0;
		if (activity.mInviteFriendList != null) {
			count = activity.mInviteFriendList.size();
		}
		Log.i(InviteFriends.TAG, "InviteFriendAdapter getCount():" + count);
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Rows are read directly by position, and an index outside the list throws.
		return activity.mInviteFriendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i(InviteFriends.TAG, "InviteFriendAdapter getView() position:" + position);

		View v = null;
		SparseArray<Object> item = (SparseArray<Object>) getItem(position);

		// The row type is the single key present, and keys are checked in this order. Any other
		// key, such as the type 0 used for auto-complete picks, gets the item layout but no name
		// or photo.
		if (item.get(InviteFriends.TYPE_SECTION_DIVIDER) != null) {
		    v = (HtcListItemSeparator) mInflater.inflate(R.layout.common_text_separator, null);
            ((HtcListItemSeparator) v).setText(0, R.string.my_FMI_invited_contacts);
		} else if (item.get(InviteFriends.TYPE_SUBTITLE) != null) {
		    v = (HtcListItemSeparator) mInflater.inflate(R.layout.common_text_separator, null);
            ((HtcListItemSeparator) v).setText(0, R.string.my_FMI_invited_friends);
		} else if (item.get(InviteFriends.TYPE_HALO_SECTION_DIVIDER)!= null) {
            // A halo divider shows the text of its stored object instead of a fixed string.
            v = (HtcListItemSeparator) mInflater.inflate(R.layout.common_text_separator, null);
            ((HtcListItemSeparator) v).setText(0, item.get(InviteFriends.TYPE_HALO_SECTION_DIVIDER).toString());
        } else {
			// A fresh view is inflated for every row and convertView is not used, so no holder
			// state carries over between rows.
			v = mInflater.inflate(R.layout.friend_invite_item, null);

			final FolloweeViewHolder viewHolder = new FolloweeViewHolder();
			viewHolder.itemTileImage = (ImageView) v.findViewById(R.id.invite_friend_item_image);
			viewHolder.itemTileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.item2LineText = (HtcListItem2LineText) v.findViewById(R.id.invite_friend_item_text);
			viewHolder.buttonFrame = (FrameLayout) v.findViewById(R.id.invite_friend_item_button_frame);
			viewHolder.actionButton = (HtcImageButton) v.findViewById(R.id.invite_friend_item_button);
			viewHolder.actionButton.setVisibility(View.VISIBLE);
			viewHolder.statusText = (TextView) v.findViewById(R.id.invite_friend_item_subtext);
			
			// Long-pressing an item row asks for confirmation before removing it; returning false
			// leaves the event unconsumed.
			v.setOnLongClickListener(new View.OnLongClickListener() {
			        @Override
			        public boolean onLongClick(View v) {
                        ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(activity);
                        dialog.position_clicked =  position;
                        dialog.show(activity.getFragmentManager(), "confirm_delete");
			            return false;
			        }
			    });
			
			if (item.get(InviteFriends.TYPE_FRIEND) != null) {
				updateFolloweeView(viewHolder, position);
			} else if (item.get(InviteFriends.TYPE_FRIEND_CONTACT) != null) {
				updateContactView(viewHolder, position);
			}
		}

		return v;
	}

    /** {@inheritDoc} **/
    @Override
    public boolean isEnabled(int position) {
    	// disable header.
        SparseArray<Object> item = (SparseArray<Object>) getItem(position);
        // Separator rows are not clickable; every other row, type 0 included, is.
        return item.get(InviteFriends.TYPE_SECTION_DIVIDER) == null && item.get(InviteFriends.TYPE_SUBTITLE) == null && item.get(InviteFriends.TYPE_HALO_SECTION_DIVIDER) == null;
    }

    /**
     * Update contact view.
     *
     * @param viewHolder the view holder
     * @param position the position
     */
    private void updateContactView(FolloweeViewHolder viewHolder, int position) {
		if (viewHolder == null) {
			Log.i(InviteFriends.TAG, "viewHolder " + position + ":null");
			return;
		}

		SparseArray<Object> item = (SparseArray<Object>) getItem(position);
		if (item != null) {
			// Contacts show a name and an email; followees, in the method below, show only the
			// name.
			ContactInfo contactInfo = (ContactInfo) item.get(InviteFriends.TYPE_FRIEND_CONTACT);
			Log.i(InviteFriends.TAG, "GalleryBitmapDrawableHelper.setDrawableToTileImageView: " + position);
            // The placeholder resource my_bg_card is passed along with the cached bitmap, which is
            // null when there is no cache manager.
            GalleryBitmapDrawableHelper.setDrawableToImageView(
                    viewHolder.itemTileImage, getBitmap(position), R.drawable.my_bg_card, null);

			viewHolder.item2LineText.setPrimaryText(contactInfo.getDisplayName());
			viewHolder.item2LineText.setSecondaryText(contactInfo.getEmail());
			Log.i(InviteFriends.TAG, "Followee:" + contactInfo.getDisplayName());
			updateActionButtonText(viewHolder.actionButton, contactInfo, position);
		}
	}

    /**
     * Update followee view.
     *
     * @param viewHolder the view holder
     * @param position the position
     */
    private void updateFolloweeView(FolloweeViewHolder viewHolder, int position) {
		if (viewHolder == null) {
			Log.i(InviteFriends.TAG, "viewHolder " + position + ":null");
			return;
		}

		SparseArray<Object> item = (SparseArray<Object>) getItem(position);
		if (item != null) {
			ContactInfo contactInfo = (ContactInfo) item.get(InviteFriends.TYPE_FRIEND);
			Log.i(InviteFriends.TAG, "GalleryBitmapDrawableHelper.setDrawableToTileImageView: " + position);
            GalleryBitmapDrawableHelper.setDrawableToImageView(
                    viewHolder.itemTileImage, getBitmap(position), R.drawable.my_bg_card, null);

			viewHolder.item2LineText.setPrimaryText(contactInfo.getDisplayName());
			viewHolder.item2LineText.setSecondaryTextVisibility(View.GONE);
			Log.i(InviteFriends.TAG, "Followee:" + contactInfo.getDisplayName());
			updateActionButtonText(viewHolder.actionButton, contactInfo, position);
		}
	}

	/**
	 * Update action button text.
	 *
	 * @param actionButton the action button
	 * @param contactInfo the contact
	 * @param position the position
	 */
	private void updateActionButtonText(HtcImageButton actionButton, ContactInfo contactInfo, final int position) {
		boolean isSelected = false;

		// Followees have an id and are matched by id against selected friend rows. Contacts have a
		// null id and are matched by exact email against selected contact rows. The header row has
		// neither key, so it is logged and skipped.
		if(activity.mSelectedFriendList.size() > 0 ) {
			if( contactInfo.getId() != null ){
				for ( SparseArray<Object> selectedItem : activity.mSelectedFriendList) {
				    ContactInfo item = (ContactInfo) selectedItem.get(InviteFriends.TYPE_FRIEND);

                    if(item != null) {
                    	if (item.getId().equals(contactInfo.getId())) {
                    		isSelected = true;
                    		break;
                    	}
                    } else {
                        Log.i(InviteFriends.TAG, "updateActionButtonText separator");
                    }
                }
			} else {
				for (SparseArray<Object> selectedItem : activity.mSelectedFriendList) {
				    ContactInfo item = (ContactInfo) selectedItem.get(InviteFriends.TYPE_FRIEND_CONTACT);

				    if(item != null) {
				    	if(item.getEmail().equals(contactInfo.getEmail())) {
				    		isSelected = true;
				    		break;
				    	}
				    } else {
                        Log.i(InviteFriends.TAG, "updateActionButtonText separator");
				    }
				}
			}

		}

		// The check icon marks a selected person and the add icon an unselected one.
		if (isSelected) {
			actionButton.setIconDrawable(activity.mCheckIcon);			       
		} else {
			actionButton.setIconDrawable(activity.mAddIcon);
		}
		actionButton.setVisibility(View.VISIBLE);

		// Each bind creates a new listener that holds this row's position and contact, which
		// OnActionButtonClickListener uses to move the row into or out of the selection.
		actionButton.setOnClickListener(new OnActionButtonClickListener(activity, contactInfo, position));
	}

	private GalleryBitmapDrawable getBitmap(int index) {
		return activity.mCacheManager == null ? null : activity.mCacheManager.getBitmap(index);
	}

	@Override
	public void notifyDataSetChanged() {
		Log.i(InviteFriends.TAG, "FriendAdapter notifyDataSetChanged");

		// Row indices shift on every change, so cached items and the manager's index table are
		// dropped before the ListView rebinds.
		if (mMediaList != null) {
			mMediaList.clear();
		}
		MediaCacheManager<CacheFeedItem> cacheMgr = activity.mCacheManager;
		if (cacheMgr != null) {
			cacheMgr.resetIndexTable();
		}
		super.notifyDataSetChanged();
		// The pre-draw listener removes itself after each run, so it is added again here to
		// restart precaching from the new first visible row.
		activity.addPreDrawHandle();		
		return;
	}
}
