/*
 * Binds a list of CommentItem objects to rows that show the commenter's avatar, name, message and
 * formatted time. Avatars come from a MediaCacheManager that is handed in later through
 * setCacheManagerReference. That manager pulls CacheFeedItem objects through the inner
 * CacheDataProvider, which builds one per position and keeps it in mMediaList. The user's own
 * account id is loaded on a background task at construction and again on a long click if it is
 * still empty; a long click on one of the user's own comments opens a delete dialog, and a click
 * opens the commenter's profile. notifyDataSetChanged drops the per-position feed items and resets
 * the cache index so positions are mapped afresh after the list changes.
 */
package com.htc.zero.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.cls.CommentItem;
import com.htc.zero.dialogs.DeleteCommentDialog;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.fragment.ShareViewerAllCommentsFragment;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheList;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.modules.util.MediaCacheManager.DataProvider;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.IntentHelper;

import java.util.List;

public class ShareViewerAllCommentsAdapter extends BaseAdapter {
	static final String TAG = String.format(
			"[%s][%s]", AppValues.TAG, ShareViewerAllCommentsAdapter.class.getSimpleName());

	Context mContext = null;
	private List< CommentItem > mList = null;
	private LayoutInflater mInflator = null;
	/**
	 * Null until setCacheManagerReference runs; until then getBitmap returns null and rows fall
	 * back to mDefaultDrawable.
	 */
	private MediaCacheManager< CacheFeedItem > mCacheManager = null;
	private Fragment mParentFragment = null;
	private Drawable mDefaultDrawable = null;
	private CacheDataProvider mCacheProvider = null;
	/**
	 * Written by the background task and by loadMyAccountId, and read by the row click handlers
	 * and deleteComment.
	 */
	String mMyAccountId;
	/**
	 * Maps each adapter position to its CacheFeedItem; getMediaAt fills it one entry at a time and
	 * notifyDataSetChanged empties it.
	 */
	MediaCacheList< CacheFeedItem > mMediaList = new MediaCacheList<CacheFeedItem>();
	
	/**
	 * The list is kept by reference, so callers that change it must then call
	 * notifyDataSetChanged. The fragment must be a ShareViewerAllCommentsFragment, because
	 * deleteComment casts it to that type.
	 */
	public ShareViewerAllCommentsAdapter(Context context, List< CommentItem > commentList, Fragment gems) {
		mContext = context;
		mInflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		mList = commentList;
		mParentFragment = gems;
		if (mContext != null)
			mDefaultDrawable = mContext.getResources().getDrawable(R.drawable.image_loading);
		// Runs off the UI thread, so mMyAccountId can still be null while the first rows are
		// bound.
		new LoadMyAccountIdAsyncTask().execute();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position throws from List.get; getMediaAt catches that and returns null.
		return mList != null ? mList.get(position) : null;	
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id is not tied to a comment once the list shifts.
		return position;
	}

	@Override
	public View getView( int position, View view, ViewGroup parent ) {
		final CommentItem item = (CommentItem)getItem( position );
		
		CommentItemViewHolder holder;
		if (view == null) {
			view = mInflator.inflate( R.layout.comment_list_item, null );
			holder = new CommentItemViewHolder();
			holder.photoItem = (ImageView) view.findViewById( R.id.image_view );			
			holder.nameItem = (HtcListItem2LineText)view.findViewById( R.id.primary_txt );			
			if (holder.nameItem != null)
				holder.nameItem.setSecondaryTextVisibility(View.GONE);
			holder.timestamp = (HtcListItem2LineStamp)view.findViewById( R.id.stamp );
			holder.message = (TextView)view.findViewById(R.id.secondary_txt);
			if (holder.message != null)
				holder.message.setVisibility(View.GONE);
			view.setTag( holder );
		} else {
			holder = (CommentItemViewHolder)view.getTag();
		}
		
		if (view != null && holder != null && item != null) {
			GalleryBitmapDrawableHelper.setDrawableToImageView(
					holder.photoItem, getBitmap(position), mDefaultDrawable, ImageView.ScaleType.CENTER_CROP);
			// Listeners are set again on every bind so that a recycled row acts on its current
			// item, not the one it showed before.
			view.setOnLongClickListener( new View.OnLongClickListener() {
				@Override
				public boolean onLongClick( View arg0 ) {
					if (!TextUtils.isEmpty(mMyAccountId)) {
						deleteComment( item.getUserId(), item.getKey() );
					} else {
						// Reads the id synchronously when the background task has not yet set it.
						loadMyAccountId();
						deleteComment( item.getUserId(), item.getKey() );
					}
					// The long click is consumed only on the user's own comments, where the delete
					// dialog opens.
					return mMyAccountId != null && mMyAccountId.equals( item.getUserId() );
				}			
			});			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The display name is first and last name joined by a space, so "Ann" and
					// "Lee" give "Ann Lee".
					IntentHelper.launchProfilePage(mContext
							, item.getUserId()
							, String.format("%s %s", item.getFirstName(), item.getLastName()), 0);
				}
			});
			if (holder.nameItem != null) {
				holder.nameItem.setPrimaryText( String.format( "%s %s", item.getFirstName(), item.getLastName() ) );
				String txtMsg = item.getMessage();
				holder.nameItem.setSecondaryText(txtMsg);

				holder.nameItem.setSecondaryTextSingleLine(false);
				// An empty message hides both secondary lines, leaving only name and time.
				// Otherwise the stamp's secondary line is INVISIBLE, so it keeps its layout space
				// but shows nothing.
				if (TextUtils.isEmpty(txtMsg)) {
					holder.nameItem.setSecondaryTextVisibility(View.GONE);
					if (holder.timestamp != null)
						holder.timestamp.setSecondaryTextVisibility(View.GONE);
				} 
				else {
					holder.nameItem.setSecondaryTextVisibility(View.VISIBLE);
					if (holder.timestamp != null)
						holder.timestamp.setSecondaryTextVisibility(View.INVISIBLE);
				}
			}
			if (holder.timestamp != null)
				holder.timestamp.setPrimaryText( CommonUtils.getFormattedTime( mContext, item.getTime().longValue() ) );
		}
				
		return view;	
	}
	
	/**
	 * The cache is indexed by adapter position, the same positions that getMediaAt receives.
	 */
	private GalleryBitmapDrawable getBitmap(int pos) {
		GalleryBitmapDrawable gdrawable = null;
		gdrawable = mCacheManager == null ? null : mCacheManager.getBitmap( pos);
		return gdrawable;
	}	
	
	@Override
	public void notifyDataSetChanged() {
		// Positions shift when comments are added or removed, so cached feed items are dropped
		// before the base class redraws. For example, after the comment at 2 is deleted, position
		// 2 would otherwise keep the old avatar URL.
		if (mMediaList != null)
			mMediaList.clear();
		if (mCacheManager != null)
			mCacheManager.resetIndexTable();
		super.notifyDataSetChanged();
	}
	
	public ImageView findPhotoById(View group) {
		if (group == null) {
			Log.w(TAG, "findPhotoById, group is null");
			return null;
		}

		return (ImageView) group.findViewById(R.id.image_view);
	}
	
	public void setCacheManagerReference(MediaCacheManager<CacheFeedItem> cacheManager) {		
		mCacheManager = cacheManager;
		if (cacheManager != null) {
			// The provider is created, and set on a manager, only on the first call that passes a
			// non-null manager.
			if (mCacheProvider == null) {
				mCacheProvider = new CacheDataProvider(this);
				cacheManager.setDataProvider( mCacheProvider);
			}
			// With 10 on-screen items this passes 30.
			cacheManager.setLQEnabled(mCacheProvider.getOnScreenItemSize() * 3);	
			cacheManager.resume();
		}
	}	
	
	final void deleteComment( String userId, String commentKey ) {
		// Only the user's own comments open the dialog; for other users' comments nothing happens.
		if (mMyAccountId.equals(userId)) {
			DeleteCommentDialog dialog = DeleteCommentDialog.newInstance( (ShareViewerAllCommentsFragment)mParentFragment, commentKey );
			if (dialog != null)
				DialogHelper.showDialog( ( Activity )mContext, dialog, true );
		}
	}	
	
	/**
	 * Called from the background task and from the long-click handler. It takes the id from
	 * AccountHelper, built with the application context.
	 */
	final void loadMyAccountId() {
		if (mContext == null)
			Log.w(TAG, "loadMyAccountId, mActivity == null");
		else {
			AccountHelper ah = new AccountHelper(mContext.getApplicationContext());
			mMyAccountId = ah.getHTCAccountId();
			if (mMyAccountId.isEmpty()) Log.e(TAG, "can not get my account id");
		}
	}	
	
	/**
	 * Keeps each row's child views in its tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public class CommentItemViewHolder {
		public ImageView photoItem;
		public HtcListItem2LineText nameItem;
		public HtcListItem2LineStamp timestamp;
		public TextView message;

		public CommentItemViewHolder() {
			photoItem = null;
			nameItem = null;
			timestamp = null;
			message = null;
		}
	}	
	
	/**
	 * The result reaches the adapter only through the mMyAccountId field; onPostExecute does
	 * nothing.
	 */
	class LoadMyAccountIdAsyncTask extends AsyncTask< Void, Void, Void > {
		@Override
		protected Void doInBackground( Void... paras ) {
			loadMyAccountId();
			return null;
		}

		@Override
		protected void onPostExecute( Void result ) {
		}
	}
	
	/**
	 * Lets the cache manager read the adapter's comments by position and turns each one into a
	 * CacheFeedItem that carries its avatar URL.
	 */
	class CacheDataProvider implements DataProvider<CacheFeedItem> {
		final ShareViewerAllCommentsAdapter adapter;
		
		CacheDataProvider(ShareViewerAllCommentsAdapter adapter) {
			this.adapter = adapter;
		}
		
		@Override
		public int getCount() { return adapter.getCount(); }
		
		@Override
		public int getCacheSetID(int width, int height) { return 115; }
		
		@Override
		public int getOnScreenItemSize() { return 10; }
		
		@Override
		public CacheFeedItem getMediaAt(int position) {
			Object item = null;
			try {
				item = adapter.getItem(position);
			} catch (Exception e) {
				Log.w( TAG, "[getMediaAt] "+e);
			}
			
			CacheFeedItem feedItem = null;
			if (item != null && item instanceof CommentItem) {
				CommentItem commentItem = (CommentItem) item;
				// A position reuses its existing feed item until notifyDataSetChanged clears the
				// map.
				feedItem = adapter.mMediaList.get(position);
				if (feedItem == null) {
					feedItem = makeNewCacheFeed(commentItem);
					adapter.mMediaList.put(position, feedItem);			
				}
			}
			return feedItem;
		}
		
		@Override
		public boolean allowParallelDecodeAt(int pos) {			
			// No position is allowed a parallel decode.
			return false;
		}
		
		private CacheFeedItem makeNewCacheFeed(CommentItem item) {
			CacheFeedItem feedItem = new CacheFeedItem();
			feedItem.setItemType("photo");
			if (item != null) {
				feedItem.setUrl(item.getAvator());
			}			
			return feedItem;
		}		
	}	
}
