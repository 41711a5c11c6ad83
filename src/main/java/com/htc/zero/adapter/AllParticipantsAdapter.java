/*
 * Binds a list of ContactInfo participants to rows that show an avatar, a name and one action
 * button. A flag passed to the constructor picks the mode. In follow mode the button posts a
 * follow or unfollow request to a Handler. Otherwise it toggles the item's check flag in place.
 * Avatars come from an optional MediaCacheManager, which reads entries back through the inner
 * CacheDataProvider; those entries are built lazily and kept in mMediaList by position. Until
 * setUIUpdateHandler and setCacheManagerReference are called, follow clicks send nothing and
 * getBitmap yields null.
 */
package com.htc.zero.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.zero.R;
import com.htc.zero.activity.ContactPickerGeneric.ContactInfo;
import com.htc.zero.app.AppValues;
import com.htc.zero.fragment.FollowStatus;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheList;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.modules.util.MediaCacheManager.DataProvider;
import com.htc.zero.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

public class AllParticipantsAdapter extends BaseAdapter 
{

	static final String TAG = String.format("[%s][%s]", AppValues.TAG, AllParticipantsAdapter.class.getSimpleName());
	private Context mContext = null;
	List<ContactInfo> mList = null;
	private HashMap<String, Boolean> mIsRemixOrJoinedOrHostMap = null;
	private LayoutInflater mInflator = null;	
	boolean mEnableFollowParticipant = false;
	Handler mHandler = null;
	private MediaCacheManager<CacheFeedItem> mCacheManager = null;
	/**
	 * Reads the uid and type tags that getView stores on the button, and uses the type as a
	 * FollowStatus ordinal. NA and Unfollowing send what 5, Following sends what 6, and each
	 * carries the uid under the UID extra. If no handler is set, the click is dropped.
	 */
	View.OnClickListener mOnFollowButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mHandler != null) {
				final String uid = (String)v.getTag(R.id.tag_user_id);
				final int type = ((Integer)v.getTag(R.id.type)).intValue();
				final FollowStatus followStatus = FollowStatus.values()[type];
				Message msg = null;
				switch(followStatus) {
				case NA:
				case Unfollowing:
					msg = new Message();
					msg.what = 5;
					Bundle bundle = new Bundle();
					bundle.putString("android.intent.extra.UID", uid);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
				case Following:
					msg = new Message();
					msg.what = 6;
					bundle = new Bundle();
					bundle.putString("android.intent.extra.UID", uid);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
				default:
					break;
				}
			}
		}
	};
	private AllParticipantsAdapter.CacheDataProvider mCacheProvider = null;
	/**
	 * Holds one CacheFeedItem per list position, filled by CacheDataProvider.getMediaAt and
	 * emptied in notifyDataSetChanged.
	 */
	MediaCacheList<CacheFeedItem> mMediaList = new MediaCacheList<CacheFeedItem>();
	private Drawable mDefaultAvatarDrawable;
	Drawable mCheckIcon, mAddIcon;
	/**
	 * The three drawables are loaded once here and shared by every row; if the context or its
	 * resources are null they stay null.
	 */
	public AllParticipantsAdapter(Context context, List<ContactInfo> list, HashMap<String, Boolean> isRemixOrJoinedOrHostMap, boolean enableFollowParticipant) {
		mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
		mContext = context;
		if (mContext != null) {
			Resources res = mContext.getResources();
			if (res != null) {
				mCheckIcon = res.getDrawable(R.drawable.btn_dialog_holo_check);
				mAddIcon = res.getDrawable(R.drawable.htc_img_contact_group_member);
				mDefaultAvatarDrawable = res.getDrawable(R.drawable.htc_cc_media_default_avatar);
			}
		}
		mEnableFollowParticipant = enableFollowParticipant;
		mIsRemixOrJoinedOrHostMap = isRemixOrJoinedOrHostMap;
		
	}
	
	/**
	 * The handler receives the what 5 and what 6 messages built by mOnFollowButtonClickListener.
	 */
	public void setUIUpdateHandler(Handler handler) {
		mHandler = handler;
	}
	
	@Override
	public int getCount() {
		return (mList!=null)?mList.size():0;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public Object getItem(int position) {
		return (mList!=null)?mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses the ViewHolder stored in a recycled row's tag, so findViewById runs only when a row
	 * is inflated. Each call rebinds the avatar, the name and the button for the given position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		ContactInfo info = (ContactInfo)getItem(position);
		if(row == null) {				
			row = mInflator.inflate(R.layout.list_item, null);

			holder = new ViewHolder();
			holder.photoItem = (ImageView)row.findViewById(R.id.list_item_icon);
			holder.nameItem = (HtcListItem2LineText)row.findViewById(R.id.list_item_label);
			if (holder.nameItem != null) {
				holder.nameItem.setSecondaryTextVisibility(View.GONE);				/// Hide the second line
			}
			holder.itemImageButton = (HtcImageButton)row.findViewById(R.id.list_item_btn);
			if (holder.itemImageButton != null) {
				holder.itemImageButton.setVisibility(View.VISIBLE);
			}
			holder.textView = (TextView)row.findViewById(R.id.list_item_label2);

			

			
			row.setTag(holder);
		}
		else {
			holder = (ViewHolder)row.getTag();
		}
		
		if (row != null && holder != null ){
			if (info != null) {
				GalleryBitmapDrawableHelper.setDrawableToImageView(holder.photoItem, getBitmap(position), mDefaultAvatarDrawable, ImageView.ScaleType.CENTER_CROP);
				
				holder.nameItem.setPrimaryText(info.getDisplayName());
				if (mEnableFollowParticipant) {
					if (holder.itemImageButton != null){
						/// To distinguish the unfollow/follow action in OnClick callback
						holder.itemImageButton.setTag(R.id.tag_user_id, info.getId());
						holder.itemImageButton.setTag(R.id.type, info.getType());
						
						holder.itemImageButton.setOnClickListener(mOnFollowButtonClickListener);
					}
					
					String uid = info.getId();
					// When the map is non-null, every shown uid must be a key, because a missing
					// key unboxes null here.
					boolean isRemixOrJoinedOrHost = (mIsRemixOrJoinedOrHostMap != null)?mIsRemixOrJoinedOrHostMap.get(uid).booleanValue():false;
			
					// The item type is used directly as a FollowStatus ordinal, the same as in the
					// click listener.
					CommonUtils.updateFollowStatus(mContext, holder.itemImageButton, holder.textView, uid, FollowStatus.values()[info.getType()], isRemixOrJoinedOrHost);
				}
				else {
					if (holder!= null && holder.itemImageButton != null) {
						if (info.getIsCheck())
							holder.itemImageButton.setIconDrawable(mCheckIcon);
						else
							holder.itemImageButton.setIconDrawable(mAddIcon);
						// A new listener is attached on each bind and captures this position. For
						// example, a click on an unchecked item sets its flag to true and shows
						// the check icon, and a second click restores the add icon. The item in
						// mList is changed directly and no data-set notification is sent.
						holder.itemImageButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View clickedView) {
								/// Retrieve ContactInfo instance
								ContactInfo info = mList.get(position);
								
								boolean isChecked = !info.getIsCheck();
								info.setIsCheck(isChecked);
								
								HtcImageButton btn = (HtcImageButton)clickedView;
								if (isChecked)
									btn.setIconDrawable(mCheckIcon);
								else
									btn.setIconDrawable(mAddIcon);
							}
						});
					}
				}
				
			}
		}
		return row;
	}
	
	private GalleryBitmapDrawable getBitmap(int pos) {
		if (mCacheManager == null)
			return null;
		return mCacheManager.getBitmap(pos);
	}
	/**
	 * Entries are keyed by position, so after the list changes they could point at the wrong
	 * contact. Clearing them and resetting the manager's index table before super lets the redraw
	 * build fresh entries.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (mMediaList != null) {
			mMediaList.clear();
		}
		if (mCacheManager != null) {
			mCacheManager.resetIndexTable();
		}
		super.notifyDataSetChanged();
	}
	public class ViewHolder {
		public ImageView photoItem = null;
		public HtcListItem2LineText nameItem = null;
		public HtcImageButton itemImageButton = null;
		public TextView textView = null;
	}
	
	public ImageView findPhotoById(View v) {
		ImageView resultView = null;
		
		if(v==null) {
			Log.w(TAG, "findPhotoById, group is null");
			return null;
		}
		
		resultView = (ImageView)v.findViewById(R.id.list_item_icon);
		
		return resultView;
	}

	/**
	 * The provider is created and registered only on the first call with a non-null manager. A
	 * later manager is not given it through setDataProvider, though it still gets the limit and
	 * the resume call. The limit passed is 10 on-screen items times 3, which is 30.
	 */
	public void setCacheManagerReference(MediaCacheManager<CacheFeedItem> mgr) {
		mCacheManager = mgr;
		if (mCacheManager != null) {
			
			if (mCacheProvider == null) {
				mCacheProvider = new AllParticipantsAdapter.CacheDataProvider(this);
				mCacheManager.setDataProvider(mCacheProvider);
				
			}
			mCacheManager.setLQEnabled(mCacheProvider.getOnScreenItemSize() * 3);
			mCacheManager.resume();
		}
	}
	
	/**
	 * Feeds the cache manager. The count comes from the adapter, parallel decode is always off,
	 * and the cache set ID is the same for every position.
	 */
	private class CacheDataProvider implements DataProvider<CacheFeedItem> {

		final AllParticipantsAdapter adapter;
		
		CacheDataProvider(AllParticipantsAdapter adapt) {
			adapter = adapt;
		}
		
		@Override
		public boolean allowParallelDecodeAt(int pos) {
			return false;
		}

		@Override
		public int getCacheSetID(int pos, int showNumOnScreen) {
			return 118;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public CacheFeedItem getMediaAt(int pos) {
			CacheFeedItem entry = null;
			
			Object obj = null;
			// A bad position makes getItem throw. The exception is logged and the method returns
			// null instead of propagating.
			try{
				obj = adapter.getItem(pos);
			} catch(Exception e) {
				Log.w(TAG, "[getMediaAt] " + e);
				obj = null;
			}
			if (obj==null || !(obj instanceof ContactInfo))
				return null;
			ContactInfo data = (ContactInfo)obj;
			// Returns the stored entry when there is one, so repeated requests for a position
			// share a single CacheFeedItem.
			entry = adapter.mMediaList.get(pos);
			if (entry == null) {
				entry = makeNewCacheFeed(data);
				adapter.mMediaList.put(pos, entry);
			}
			
			return entry;
		}
		
		private CacheFeedItem makeNewCacheFeed(ContactInfo data) {
			CacheFeedItem entry = new CacheFeedItem();
			entry.setItemType("photo");
			if (data != null) {
				// For type 1004, or in follow mode, the photo string is treated as a URL;
				// otherwise it is treated as a local path.
				if (data.getType() == 1004 || adapter.mEnableFollowParticipant) {
					entry.setUrl(data.getPhotoUriString());
				}
				else {
					entry.setPath(data.getPhotoUriString());
				}
			}
			return entry;
		}
	
		@Override
		public int getOnScreenItemSize() {
			// This fixed size drives the 30-item limit set in setCacheManagerReference.
			return 10;
		}
		
	}

	/**
	 * Returns the field itself, so callers see the check flags toggled by the button.
	 */
	public List<ContactInfo> getlist() {
		return mList;
	}


}
