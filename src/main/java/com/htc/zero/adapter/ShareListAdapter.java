/*
 * Backs a list of feed rows: each FeedItem in mList is drawn by a ShareItemView whose cover and
 * avatars come from a MediaCacheManager at index position*8 + slot, filled by the
 * CacheDataProvider from mMediaList and mCommentListMap. getBitmap and getCacheFeedItem return
 * null until setCacheManagerReference supplies a manager. The list-editing methods only change
 * mList, so callers follow them with notifyDataSetChanged, which also resets the manager's index
 * table. Comment and like data arriving through CommentLikeCountListener are merged into one map
 * that getView reads and that is passed on to the UIUpdateListener.
 */
package com.htc.zero.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.cast.CastListenerOfListAdapter;
import com.htc.zero.cls.CommentItem;
import com.htc.zero.cls.CountData;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.modules.listener.CommentLikeCountListener;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.Log;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.LogUtils;
import com.htc.zero.widget.NetworkConnectionAware;
import com.htc.zero.view.ShareItemView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShareListAdapter extends BaseAdapter implements CommentLikeCountListener
{
	static final String TAG= String.format("[%s][%s]", AppValues.TAG, ShareListAdapter.class.getSimpleName());
	/**
	 * Static, so each construction that finds resources reloads these defaults for all adapter
	 * instances.
	 */
	private static Drawable mDefaultAvatarDrawable = null;
	private static Drawable mDefaultVideoDrawable = null;
	protected boolean mPauseWork = false;
	private List<FeedItem> mList = null;
	/**
	 * Per-feed arrays of eight cache slots keyed by getMediaListKey; the cache provider fills,
	 * replaces and removes them.
	 */
	HashMap<String, SparseArray<CacheFeedItem>> mMediaList = new HashMap<String, SparseArray<CacheFeedItem>>();
	private HashMap<String, CountData> mCommentLikeCountlist = null;
	/**
	 * Comment lists per share ID; the provider takes the first five avatars for slots 3 to 7, and
	 * a null map leaves those slots empty.
	 */
	HashMap<String, List<CommentItem>> mCommentListMap = null;
	/**
	 * Per-row-position flags the provider sets when it rebuilds a row's slot array; a set flag
	 * makes it reuse the array.
	 */
	SparseBooleanArray mNeedUpdateCacheFeedItemArray = new SparseBooleanArray();
	private Set<String> mDeleteList = new HashSet<String>();
	private View mLoadingView = null;
	/**
	 * While true, the list shows a single row, the shared loading view.
	 */
	private boolean mLoading = false;
	private boolean mEnableReportAbuseOption = false;
	private Handler mRemoveFeedHandler = null;
	private ShareListAdapter$CacheDataProvider mCacheProvider = null;
	private NetworkConnectionAware mNetworkStatusHelper = null;
	private Map<String, String> imagesMap = new HashMap<String, String>();
	private MediaCacheManager<CacheFeedItem> mCacheManager = null;
	private boolean mSetVideoGradient = true;
	SparseArray<Boolean> videoPlayerItemMuteRecord = new SparseArray<Boolean>();
	private Activity mActivity;
	private CastListenerOfListAdapter mCastListenerOfListAdapter;

	/**
	 * Loads the default drawables, inflates the loading row with an indeterminate progress bar,
	 * and stores datainfo itself, so edits through this adapter change the caller's list too.
	 */
	public ShareListAdapter(Activity activity, List<FeedItem>datainfo,NetworkConnectionAware networkStatusHelper){
		mActivity = activity;
		mNetworkStatusHelper = networkStatusHelper;
		Resources res;
		if (mActivity != null && mActivity.getResources() != null){
			res = mActivity.getResources();
			if (res != null){
				mDefaultAvatarDrawable = res.getDrawable(R.drawable.default_big_avatar);
				mDefaultVideoDrawable = res.getDrawable(R.drawable.default_video_thumbnail);
			}
		}

		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = mInflater.inflate(R.layout.loading_list_item, null);
		if (mLoadingView != null){
			HtcListItem1LineCenteredText loadingText = (HtcListItem1LineCenteredText) mLoadingView.findViewById(R.id.loading_text);
			loadingText.setTextNoContentStyle();
			if (loadingText != null)
			{
				ProgressBar pb = new ProgressBar(mActivity, null, R.drawable.progress_down_medium);
				if (pb != null)
				{
					// A failure while setting up the progress bar is logged and the loading row
					// keeps whatever was already set.
					try
					{
						pb.setIndeterminateDrawable(mActivity.getResources().getDrawable(R.drawable.progress_down_medium));
						pb.setVisibility(View.VISIBLE);
						pb.setIndeterminate(true);
						loadingText.setView(pb);
						loadingText.setText(R.string.loading_message);
					}
					catch (Exception ex)
					{
						LogUtils.logException(TAG, ex);
					}
				}
			}
		}
		mList = datainfo;
	}

	/**
	 * Passing false makes each row view created afterwards call setNoGradient.
	 */
	public ShareListAdapter(Activity activity, List<FeedItem>datainfo,NetworkConnectionAware networkStatusHelper, boolean setVideoGradient){
		this(activity, datainfo, networkStatusHelper);
		mSetVideoGradient = setVideoGradient;
	}

	@Override
	public int getCount(){
		// Loading mode reports exactly one row whatever mList holds.
		if (mLoading){
			return 1;
		} else{
			return (null == this.mList) ? 0 : this.mList.size();
		}
	}

	@Override
	public Object getItem(int position){
		// An out-of-range position throws from List.get; the cache provider catches that case.
		return (null != mList) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	/**
	 * Creates and wires a fresh row view; if the factory returns null, a bare ShareItemView is
	 * used without prepareView, handler or adapter reference.
	 */
	private View initConvertView(int position){
		View retView = null;
		ShareItemView sharedItemView = getItemView(mActivity.getLayoutInflater());
		if(sharedItemView == null){
			Log.w(TAG, "initConverView: createNewShareItemView fail");
			sharedItemView = new ShareItemView(mActivity);
		}
		else{
			sharedItemView.prepareView(mActivity, this, mNetworkStatusHelper, mEnableReportAbuseOption);
			if(!mSetVideoGradient){
				sharedItemView.setNoGradient();
			}
			if(mRemoveFeedHandler != null){
				sharedItemView.setRemoveFeedHandler(mRemoveFeedHandler);
			}
			sharedItemView.setPosition(position);
			sharedItemView.setAdapterReference(this);
		}
		retView = sharedItemView;

		return retView;
	}

	/**
	 * Cast marks the row of the feed being cast as each row is bound.
	 */
	public void setCastListenerOfListAdapter(CastListenerOfListAdapter listener) {
		mCastListenerOfListAdapter = listener;
	}

	/**
	 * Subclasses can override this to supply their own row view.
	 */
	protected ShareItemView getItemView(LayoutInflater inflater) {
		return ShareItemView.createNewShareItemView(inflater);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View retView = null;

		// Every position gets the same loading view while loading.
		if(mLoading){
			retView = mLoadingView;
		} else {
			// A recycled view of another kind, such as the loading view, cannot serve as a row, so
			// a new one is made.
			if (!(convertView instanceof ShareItemView) ){
				convertView = initConvertView(position);
			}
			retView = convertView;

			ShareItemView itemView = (ShareItemView) convertView;

			itemView.setPosition(position);

			FeedItem tempFeed = (FeedItem) getItem(position);

			itemView.setFeedItem(tempFeed);

			if(tempFeed == null){
				Log.d(TAG, String.format("[%s] feed is null!", position));
				resetShareItemView((ShareItemView)retView);
			}
			else{
				// Slot 0 is the cover; with no decoded bitmap yet, the default video drawable is
				// centered instead of cropped.
				GalleryBitmapDrawable gbd = getBitmap(position, 0);
				ImageView.ScaleType scaleType = gbd != null? ScaleType.CENTER_CROP : ScaleType.CENTER;
				GalleryBitmapDrawableHelper.setDrawableToImageView(itemView.getCover(), gbd, mDefaultVideoDrawable, scaleType);
				// Slot 2, the poster avatar, is requested here, but the returned drawable is not
				// used.
				getBitmap(position, 2);
				// A true result means the row's status already decided its content, so user info,
				// cast marking, counts and comment avatar are skipped.
				if(handleUnreadyFeed((ShareItemView)retView, tempFeed)){
					Log.d(TAG, String.format("handleUnreadyFeed and return"));
					//do nothing
				}
				else{
					setUserInfoView(itemView, tempFeed);

					ShareFeed sshareFeed = tempFeed.getShareFeed();
					String skey = sshareFeed != null ? sshareFeed.getShareId() : null;
					if (mCastListenerOfListAdapter != null) {
						mCastListenerOfListAdapter.onGetView(itemView, skey);
					}

					if(skey != null){
						// Video preview is switched on only once count data exists for this share
						// ID.
						if ((mCommentLikeCountlist != null) && mCommentLikeCountlist.containsKey(sshareFeed.getShareId())){
							CountData data = mCommentLikeCountlist.get(sshareFeed.getShareId());

							if(data != null)
								itemView.setEnableVideoPreview(true);
						}
						ImageView avatar = itemView.getCommentAvatar();
						if(avatar != null){
							// Slot 3 holds the first comment's avatar.
							GalleryBitmapDrawableHelper.setDrawableToImageView(avatar, getBitmap(position, 3), mDefaultAvatarDrawable, null);
						}
					}
					else{
						// Without a share ID there are no counts or comments to show, so preview
						// is turned off.
						Log.d(TAG, "handleUnreadyFeed: disable any interactive options and reset the value");
						itemView.setEnableVideoPreview(false);
					}
				}
			}
		}
		return retView;
	}

	/**
	 * Clears text and images on a reused row so nothing from its previous feed stays visible.
	 */
	private void resetShareItemView(ShareItemView itemView){

		if(itemView != null){
			itemView.setCollaboratorPrimaryText("");
			itemView.setCollaboratorSecondaryText("");
			itemView.setUserPostTime("");
			GalleryBitmapDrawableHelper.setDrawableToImageView(itemView.getCover(), null, mDefaultVideoDrawable, ScaleType.CENTER);
			if(itemView.getCommentAvatar() != null)
				GalleryBitmapDrawableHelper.setDrawableToImageView(itemView.getCommentAvatar(), null, mDefaultAvatarDrawable, null);
		}
	}

	private void setUserInfoView(ShareItemView itemView, FeedItem event){
		if(itemView == null)
			Log.d(TAG, "view is null");
		else
		if(event == null)
			Log.d(TAG, "event is null!");
		else{
			setTitleAndName(itemView, event);
			setUserPostTime(itemView, event);
		}
	}

	/**
	 * Shows the share title when non-empty, otherwise a display name built from the owner's first
	 * name, last name and ID; with no share feed all three are passed as empty strings.
	 */
	protected void setTitleAndName(ShareItemView view, FeedItem event) {
		if (view == null || event == null) return;
		ShareFeed sharefeed = event.getShareFeed();
		String strDefaultName = CommonUtils.getDisplayName(sharefeed!=null?sharefeed.getFirstName():"", sharefeed!=null?sharefeed.getLastName():"", sharefeed!=null?sharefeed.getOwnerXId():"");
		if(sharefeed == null){
			view.setCollaboratorPrimaryText(strDefaultName);
		}
		else{
			String sharefeedTitle = sharefeed.getTitle();
			Log.d(TAG, "setTitleAndName, share.getFirstName(): " + sharefeed.getFirstName() + ", share.getLastName(): " + sharefeed.getLastName() );
			view.setCollaboratorPrimaryText(!TextUtils.isEmpty(sharefeedTitle) ? sharefeedTitle : strDefaultName);
		}
	}

	private void setUserPostTime(ShareItemView view, FeedItem event){
		if(event == null){
			Log.d(TAG, "event is null to get create time!");
		}
		else
		{
			ShareFeed sshareFeed = event.getShareFeed();

			if(sshareFeed == null){
				Log.d(TAG, "ShareFeed is null to get create time!");
				view.setUserPostTime("");
			}
			else
			{
				String skey = sshareFeed.getShareId();

				// Post times come from a pre-formatted map keyed by share ID; with an empty share
				// ID or no map the time text is left as it was.
				if(!TextUtils.isEmpty(skey) && CommonUtils.sFormattedTimeMap != null)
				{
					String sposttime = CommonUtils.sFormattedTimeMap.get(skey);
					view.setUserPostTime(sposttime);
				}
			}
		}
	}

	/**
	 * Returns true when the status alone decides the row: statuses 1, 2, 5 and 7 show progress
	 * with the title and disable preview and removal; status 4 shows an error title from the error
	 * code and the remove button. Status 201 shows progress but returns false, so the normal
	 * content is still drawn.
	 */
	private boolean handleUnreadyFeed(ShareItemView itemView, FeedItem event)
	{
		boolean breturn = false;
		if(event == null || itemView == null){
			Log.d(TAG, "handleUnreadyFeed: feed = " + event + ", view = " + itemView );
		}
		else
		{
			switch (event.getStatus()) {
				case 1:
				case 2:
				case 5:
				case 7:
					itemView.showHideProgressBarIcon(true);
					setTitleAndName(itemView, event);
					Log.d(TAG, "handleUnreadyFeed: disable any interactive options and reset the value");
					itemView.setEnableVideoPreview(false);
					itemView.setCollaboratorRemoveFeedButtonVisibility(View.GONE);
					breturn = true;
					break;
				case 4:
					//set album removable
					itemView.showHideProgressBarIcon(false);
					String title = itemView.getErrorTitleByErrorCode(event.getErrorCode());
					itemView.setCollaboratorPrimaryText(title);
					itemView.setUserPostTime("");
					itemView.setCollaboratorRemoveFeedButtonVisibility(View.VISIBLE);
					breturn = true;
					break;
	            case 201:
	            	itemView.showHideProgressBarIcon(true);
	            	itemView.setCollaboratorRemoveFeedButtonVisibility(View.GONE);
	            	breturn = false;
	            	break;
	            default:
					itemView.showHideProgressBarIcon(false);
					itemView.setCollaboratorRemoveFeedButtonVisibility(View.GONE);
					breturn = false;
					break;
			}
		}

		return breturn;
	}

	/**
	 * Neither this nor setFeedItemList notifies the list; call notifyDataSetChanged afterwards.
	 */
	public void setLoading(boolean isLoading){
		mLoading = isLoading;
	}

	public void setFeedItemList(List<FeedItem> list){
		mList = list;
	}

	@Override
	public void notifyDataSetChanged() {
		// Cache indices are position*8 + slot, so the manager's index table is reset before rows
		// redraw at possibly shifted positions.
		if(mCacheManager != null)
			mCacheManager.resetIndexTable();
		super.notifyDataSetChanged();
	}

	/**
	 * Passing the manager already held does nothing. The provider is created once and reused, and
	 * the manager's LQ setting gets 24*5 = 120.
	 */
	public void setCacheManagerReference(MediaCacheManager<CacheFeedItem> mediaCacheManager){
		if(mCacheManager==null || mCacheManager!=mediaCacheManager){
			mCacheManager = mediaCacheManager;
			if(mCacheManager!=null){
				if(mCacheProvider==null){
					mCacheProvider = new ShareListAdapter$CacheDataProvider(this);
					mediaCacheManager.setDataProvider(mCacheProvider);
				}
				mediaCacheManager.setLQEnabled(mCacheProvider.getOnScreenItemSize()*5);
			}
		}
	}

	public CacheFeedItem getCacheFeedItem(int position){
		// Slot 1 is the video-link item; position 3 maps to index 3*8 + 1 = 25.
		return mCacheProvider==null?null:mCacheProvider.getMediaAt(position * 8 + 1);
	}

	protected String getMediaListKey(FeedItem feedItem){
		// Feed type 0 is keyed by collaborate ID, any other type by its feed ID as text, so feed
		// ID 42 gives "42"; these keys index mMediaList.
		return feedItem==null?null: feedItem.getFeedType()==0 ? feedItem.getCollaborateId():(""+feedItem.getFeedID());
	}

	protected String getAvatarLink(FeedItem feedItem){
		return feedItem==null?null:feedItem.getDisplayAvatarLink();
	}

	public GalleryBitmapDrawable getBitmap(int position, int subIndex){
		// subIndex 0 to 7 picks the slot within the row; position 2, slot 3 reads index 19.
		return mCacheManager==null?null: mCacheManager.getBitmap(position * 8 + subIndex);
	}

	public void addNewFeedItem(FeedItem feedItem) {
		// New items go to the top of the list.
		if(feedItem == null){
			Log.w(TAG, "addNewFeedItem, feedItem is null");
		}
		else if(mList == null)
			Log.w(TAG, "addNewFeedItem, mList is null");
		else
			mList.add(0, feedItem);
	}

	/**
	 * Swaps a local item for its server copy: the local item is removed by feed ID, an older item
	 * with the same collaborate ID is removed, and the new one goes before the first feed of type
	 * 0, or at the top if none. E.g. with [A, B, C], only C of type 0 and A the target, the result
	 * is [B, new, C].
	 */
	public void addServerFeedItem(int targetFeedId, FeedItem serverFeedItem) {
		if(mList == null)
			Log.w(TAG, "addServerFeedItem, mList is null");
		else if(serverFeedItem == null){
			Log.w(TAG, "addServerFeedItem, serverFeedItem is null");
		}
		else{
			removeFeedItemByFeedId(targetFeedId);

			removeFeedItemByServerFeedId(serverFeedItem.getCollaborateId());

			int serverFeedPos = findFirstServerFeedPosition();
			serverFeedPos = serverFeedPos < 0? 0: serverFeedPos;

			mList.add(serverFeedPos, serverFeedItem);
		}
	}

	public void removeFeedItemByFeedId(int targetFeedId){
		if(mList == null){
			Log.w(TAG, "removeFeedItemByFeedId, mList is null");
		}
		else{
			int targetPos = getPositionByFeedId(targetFeedId);
			// Only the first item with a matching feed ID is removed; no match logs -1 and changes
			// nothing.
			if(targetPos != -1 && targetPos < mList.size())
				mList.remove(targetPos);
			else{
				Log.w(TAG, "removeFeedItemByFeedId, illegal targetPos: " + targetPos + ", feedId: " + targetFeedId);
			}
		}
	}

	public void removeFeedItemByServerFeedId(String serverFeedId){
		if(mList == null){
			Log.w(TAG, "removeFeedItemByServerFeedId, mList is null");
		}
		else{
			// Matches by collaborate ID; an empty ID finds nothing.
			int targetPos = getPositionByServerFeedId(serverFeedId);
			if(targetPos != -1 && targetPos < mList.size())
				mList.remove(targetPos);
			else{
				Log.w(TAG, "removeFeedItemByServerFeedId, illegal targetPos: " + targetPos);
			}
		}
	}

	/**
	 * Replaces the item in place, so its row position is unchanged.
	 */
	public void updateServerFeed(String targetServerFeedId, FeedItem serverFeedItem){
		if(mList == null){
			Log.w(TAG, "updateServerFeed, mList is null");
		}
		else{
			int targetPos = getPositionByServerFeedId(targetServerFeedId);
			if(targetPos != -1 && targetPos < mList.size())
				mList.set(targetPos, serverFeedItem);
			else{
				Log.w(TAG, "updateFeedItemState, illegal targetPos: " + targetPos);
			}
		}
	}

	public void updateFeedItemStatusByServerId(String targetServerFeedId, int targetStatus){
		if(mList == null){
			Log.w(TAG, "updateFeedItemStatusByServerId, mList is null");
		}
		else{
			int targetPos = getPositionByServerFeedId(targetServerFeedId);
			if(targetPos != -1 && targetPos < mList.size()){
				FeedItem targetFeedItem = mList.get(targetPos);
				if(targetFeedItem != null){
					targetFeedItem.setStatus(targetStatus);
				}
				else{
					Log.w(TAG, "updateFeedItemStatusByServerId, targetFeedItem is null!");
				}
			}
			else{
				Log.w(TAG, "updateFeedItemStatusByServerId, illegal targetPos: " + targetPos);
			}
		}
	}

	public void updateFeedItemStatus(int targetFeedId, int targetStatus){
		if(mList == null){
			Log.w(TAG, "updateFeedItemState, mList is null");
		}
		else{
			int targetPos = getPositionByFeedId(targetFeedId);
			if(targetPos != -1 && targetPos < mList.size()){
				FeedItem targetFeedItem = mList.get(targetPos);
				if(targetFeedItem != null){
					targetFeedItem.setStatus(targetStatus);
				}
				else{
					Log.w(TAG, "updateFeedItemStatus, targetFeedItem is null!");
				}
			}
			else{
				Log.w(TAG, "updateFeedItemState, illegal targetPos: " + targetPos);
			}

		}
	}

	/**
	 * The status argument is stored as the error code, which handleUnreadyFeed turns into the
	 * error title when the feed's status is 4.
	 */
	public void updateFeedItemErrorInfo(int targetFeedId, int status, int errorTitle, int errorMessage){
		if(mList == null){
			Log.w(TAG, "updateFeedItemErrorInfo, mList is null");
		}
		else{
			int targetPos = getPositionByFeedId(targetFeedId);
			if(targetPos != -1 && targetPos < mList.size()){
				FeedItem targetFeedItem = mList.get(targetPos);
				if(targetFeedItem != null){
					targetFeedItem.setErrorCode(status);
					targetFeedItem.setErrorTitle(errorTitle);
					targetFeedItem.setErrorMessage(errorMessage);
				}
				else{
					Log.w(TAG, "updateFeedItemErrorInfo, targetFeedItem is null!");
				}
			}
			else{
				Log.w(TAG, "updateFeedItemErrorInfo, illegal targetPos: " + targetPos );
			}
		}
	}

	/**
	 * Linear scan returning the first matching index or -1; null entries are skipped.
	 */
	private int getPositionByFeedId(int feedId){
		int retId = -1;

		if(mList == null){
			Log.w(TAG, "getPositionByFeedId, mList is null");
		}
		else{
			FeedItem tempFeedItem;
			for(int i = 0; i < mList.size(); i++){
				tempFeedItem = mList.get(i);
				if(tempFeedItem == null){
					Log.w(TAG, "getPositionByFeedId, tempFeedItem is null! i: " + i );
					continue;
				}
				else if(feedId == tempFeedItem.getFeedID()){
					retId = i;
					break;
				}
			}
		}

		return retId;
	}

	private int getPositionByServerFeedId(String serverFeedId){
		int retId = -1;

		if(TextUtils.isEmpty(serverFeedId)){
			Log.w(TAG, "getPositionByServerFeedId, feedId: " + serverFeedId);
		}
		else if(mList == null){
			Log.w(TAG, "getPositionByServerFeedId, mList is null");
		}
		else{
			FeedItem tempFeedItem;
			for(int i = 0; i < mList.size(); i++){
				tempFeedItem = mList.get(i);
				if(tempFeedItem == null){
					Log.w(TAG, "getPositionByServerFeedId, tempFeedItem is null! i: " + i );
					continue;
				}
				else if(serverFeedId.equals(tempFeedItem.getCollaborateId())){
					retId = i;
					break;
				}
			}
		}

		return retId;
	}

	/**
	 * Index of the first item with feed type 0, or -1 when there is none or the list is null;
	 * addServerFeedItem inserts before it.
	 */
	private int findFirstServerFeedPosition(){

		int returnPos = -1;
		if(mList != null){
			FeedItem tempFeedItem;
			for(int i = 0; i < mList.size(); i++){
				tempFeedItem = mList.get(i);
				Log.w(TAG, "findFirstServerFeedPosition, tempFeedItem.getStatus()" + (tempFeedItem != null ? String.valueOf(tempFeedItem.getStatus()) : "null") +", i: " + i);
				if(tempFeedItem != null && tempFeedItem.getFeedType() == 0){
					returnPos = i;
					break;
				}
			}
		}
		else{
			Log.w(TAG, "findFirstServerFeedPosition, mList is null");
		}
		return returnPos;
	}

	private UIUpdateListener mListener = null;
	public void setUIUpdateListener(UIUpdateListener listener) {
		mListener = listener;
	}

	@Override
	public void onAllCountsUpdate(HashMap<String, CountData> list) {
		if (list == null){
			return;
		}

		final int newSize = list.size();
		final int oldSize = mCommentLikeCountlist != null ? mCommentLikeCountlist.size() : 0;

		if (mCommentLikeCountlist == null){
			mCommentLikeCountlist = list;
		} else{
			Set<String> keys = list.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()){
				String key = iter.next();
				CountData data = list.get(key);

				CountData destData;

				if (mCommentLikeCountlist.containsKey(key)){
					destData = mCommentLikeCountlist.get(key);
				} else{
					destData = new CountData();
				}

				destData.setShareId(data.getShareId());
				destData.setCommentCount(data.getCommentCount());
				destData.setLikeCount(data.getLikeCount());

				mCommentLikeCountlist.put(key, destData);
			}
		}

		// The listener receives the whole merged map, not just the changed entries.
		if (mListener != null){
			mListener.onCommentLikeUIUpdate(mCommentLikeCountlist);
		}

		Log.d2(TAG, "[HtcZero][ShareListAdapter][onAllCountsUpdate] ", oldSize, " -> ", newSize);
	}

	@Override
	public void onLikesStatusUpdate(HashMap<String, Boolean> statusList) {
		if(statusList == null) return;

		if(mCommentLikeCountlist == null){
			mCommentLikeCountlist = new HashMap<String, CountData>( statusList.size() );
		}

		Set<String> keys = statusList.keySet();
		Iterator<String> it = keys.iterator();
		while(it.hasNext()){
			String key = it.next();

			CountData countData;
			if(mCommentLikeCountlist.containsKey(key)){
				countData = mCommentLikeCountlist.get(key);
			}
			else{
				countData = new CountData();
			}

			countData.setLikeStatus(statusList.get(key));
			mCommentLikeCountlist.put(key, countData);
		}

		if(mListener != null){
			mListener.onCommentLikeUIUpdate(mCommentLikeCountlist);
		}

		Log.d(TAG, "[HtcZero]ShareListAdapter][onLikesStatusUpdate] " + mCommentLikeCountlist.size());

	}
}
