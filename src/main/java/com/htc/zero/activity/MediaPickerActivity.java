/*
 * Shows the device's images and videos in a three-column grid and lets the user tick items, up to
 * a combined limit of 30 with the clips they have already shared. The ticked items are returned as
 * MediaStore content URIs or passed on through IntentHelper. onCreate builds the views and the
 * cache manager, then a DataLoader task calls loadContentFromDB off the main thread.
 * MediaCompleteListener turns the resulting cursor into a sorted Media list plus a parallel list
 * of selection flags, stores both on the activity and posts MSG_UPDATE_MEDIA_DB, after which
 * onMessage installs an ImageAdapter whose CacheDataProvider feeds MediaCacheManager. Decoded
 * bitmaps come back through mBitmapRetrieverListener into whichever grid cell shows that position.
 * mList and mSelectList are read by the same index in the adapter, click listener and OK button,
 * so they must stay the same length.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcFooterTextButton;
import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.dialogs.GeneralDialogFragment;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheList;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.upload.UploadMonitor;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.widget.NetworkMonitorBaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPickerActivity extends NetworkMonitorBaseActivity
{
    /**
     * Log tag built once from the app-wide tag and this class's simple name; the nested static
     * classes also log with it.
     */
    final static String TAG = String.format("[%s][%s]", AppValues.TAG, MediaPickerActivity.class.getSimpleName());

    private HtcConfigurationHelper mConfigHelper;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        this.mConfigHelper = new HtcConfigurationHelper(this);
        this.mConfigHelper.onActivityCreate(savedInstanceState);
        
        super.onCreate(savedInstanceState);

        ActionBarHelper.setActionBarTitle(this, R.string.pick_photo_and_videos);
        ActionBarHelper.enableBackKey(this, true);
        ActionBarHelper.setLoadingViewVisibility(this, View.VISIBLE);

        mActivity = this;
        
        // Starts as a bare View so setContentViewCustomized still receives a non-null view if the
        // inflater or the inflation yields nothing.
        View view = new View(mActivity);
        if (null != mActivity) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null != inflater) {
                view = inflater.inflate(R.layout.media_picker_activity, null);
                if (null != view) {
                    view.setBackgroundResource(R.drawable.setting_bg);
                }
            }
        }
        
        HtcConfigurationHelper.setContentViewCustomized(this, view);

        // Get my clips count
        Collaborator myself = CollaborateUtils.getMyself((CollaborateEvent)getIntent().getSerializableExtra("collaborate_event"));
        // Counts the clips the current user already shares in the event passed in the intent; this
        // count is added to the number of new selections when the 30-item limit is checked, and it
        // stays 0 if there is no such user or share list.
        if (null != myself) {
            List<MediaItem> mediaList = myself.getShareList();
            if (null != mediaList) {
                mMyClipsCount = mediaList.size();
            }
        }
        
        mGridView = (HtcGridView) findViewById(R.id.gallery_selector_grid);
        mOKButton = (HtcFooterTextButton) findViewById(R.id.ok_button);
        mCancelButton = (HtcFooterTextButton) findViewById(R.id.cancel_button);

        if (null != mGridView) {
            // Three columns share the screen width minus two gaps, e.g. a width of 1080 px and a
            // gap of 6 px give (1080 - 12) / 3 = 356 px per square cell; the same size is handed
            // to ImageAdapter for each item's layout params.
            final int INTER_VALUE = getResources().getDimensionPixelOffset( R.dimen.grid_view_item_gap);
            mGridSize = ((getResources().getDisplayMetrics().widthPixels) - (INTER_VALUE* 2)) / 3;
            mGridView.setNumColumns(3);
            mGridView.setColumnWidth(mGridSize);
            mGridView.setHorizontalSpacing(INTER_VALUE);
            mGridView.setVerticalSpacing(INTER_VALUE);
            mGridView.setOnItemClickListener(onGridItemClickListener);
            mGridView.setOnScrollListener(onScrollListener);

            mEmptyView = new HtcEmptyView(mActivity); // replace the empty view by Htc empty view.
            if (null != mEmptyView) {
                mEmptyView.setText(R.string.empty_view_no_available_content);
                mEmptyView.setVisibility(View.GONE);
                // The empty view fills the parent above the bottom bar and is inserted at child
                // index 1 of the grid's parent; it stays GONE until onMessage attaches it to the
                // grid.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if (null != lp) {
                    lp.addRule(RelativeLayout.ABOVE, R.id.pic_picker_bottom_bar);
                    mEmptyView.setLayoutParams(lp);
                }
                
                // Assumes the grid's parent is a ViewGroup that can take the extra child.
                if (null != mGridView) {
                    ((ViewGroup)mGridView.getParent()).addView(mEmptyView, 1);
                }
            }
        }
        
        if (null == mCacheManager){
            // The cache manager is created once per activity instance, with a decode level of 1
            // and cache set 113, which is the same id CacheDataProvider.getCacheSetID returns for
            // every index.
            mCacheManager = new MediaCacheManager<CacheFeedItem>(this, null, null);
            mCacheManager.setMaxDecodeLevel(1);
            mCacheManager.addCacheSet(113);
            mCacheManager.setOnBitmapRetrieverListener(this.mBitmapRetrieverListener);
        }

        // Disabled until at least one item is ticked; onGridItemClickListener enables it and adds
        // the count to its label.
        mOKButton.setEnabled(false);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            // Walks mList and mSelectList by the same index and turns each ticked Media id into a
            // URI by appending the id, e.g. 42, to the external MediaStore Files content URI.
            private void getSelectedMedia() {
                ArrayList<Uri> selections = new ArrayList<Uri>();
                
                for (int i=0; i<mList.size(); i++){
                    if (mSelectList.get(i)){
                        Log.d(TAG, "Select::" + mList.get(i).getId());
                        int id = mList.get(i).getId();
                        Uri uri = Uri.withAppendedPath(
                                      MediaStore.Files.getContentUri("external"), 
                                      Integer.toString(id) );
                         selections.add(uri);
                    }
                }
                
                // When the intent asks for it, the event is logged as indented JSON and the URIs
                // go to IntentHelper.launchVHFromPicker. If parsing that JSON fails, the launch is
                // skipped but the activity still finishes below.
                if (getIntent().getBooleanExtra("picker_launch_vh", false)) {
                    CollaborateEvent event = (CollaborateEvent)getIntent().getSerializableExtra("collaborate_event");
                    Gson gson = new Gson();
                    try {
                        String json = gson.toJson(event);
                        Log.d(TAG, "mOKButton click::"+ (new JSONObject(json)).toString(2));
                        IntentHelper.launchVHFromPicker(MediaPickerActivity.this, event, selections);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Otherwise the URIs are returned to the caller as an EXTRA_STREAM list with
                    // RESULT_OK.
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selections);
                    setResult(Activity.RESULT_OK, intent);
                }
                MediaPickerActivity.this.finish();
            }

            // Nothing is returned while the network is down; the user gets a toast and the
            // selection is kept.
            public void onClick(View v) {
                if (!MediaPickerActivity.this.isNetworkConnected()) {
                    Log.d(TAG, "mOKButton.onClick, network is not available");
                    NetworkTools.showNetworkDisconnectedToast(MediaPickerActivity.this);                   
                    return;
                }
                
                // Any exception while building or delivering the result is only logged, which
                // leaves the activity open.
                try {
                    getSelectedMedia();
                } catch (Exception e) {
                    Log.e(TAG,"[Exception]::"+e.getMessage(), e);
                }
            }
        });
 
        // Cancel returns RESULT_CANCELED with no data.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MediaPickerActivity.this.setResult(Activity.RESULT_CANCELED);
                MediaPickerActivity.this.finish();
            }
        });
        
        // When the storage type is still unknown, IntentHelper.setupStorageType runs and no
        // handler is created here. The load below still runs, but its result is not shown until
        // onActivityResult creates the handler and loads again.
        if (UploadMonitor.getInstance().getStorageType(this) == UploadMonitor.StorageType.UNKNOWN) {
            IntentHelper.setupStorageType(this, true);
        } else {
            // The handler is created on the main thread, so MSG_UPDATE_MEDIA_DB from
            // MediaCompleteListener is handled on the main thread. Messages that onMessage rejects
            // fall through to the default Handler handling.
            mHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if (!onMessage(msg)){
                        super.handleMessage(msg);
                    }
                }
            };
        }

        // Get the list of the media.
        new DataLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns false once the activity is destroyed, so late messages are passed to the default
     * Handler handling instead of touching released views and the cache manager.
     */
    protected boolean onMessage(Message msg) {
        boolean result = true;
        
        if (!mActivityDestroyed) {
            switch(msg.what) {
            // The empty view is attached only once the query has finished, so the "no available
            // content" text does not appear while loading. The adapter is rebuilt from the freshly
            // loaded mList and mSelectList, and a one-shot pre-draw listener is registered to
            // start precaching once the grid lays out.
            case MSG_UPDATE_MEDIA_DB:
                if (mGridView != null) {               
                    if (null != mEmptyView) {
                        mGridView.setEmptyView(mEmptyView);
                    }
                    mAdapter = new ImageAdapter(this, mList, mGridSize, mSelectList, mCacheManager);
                    mGridView.setAdapter(mAdapter); 
                    addPreDrawHandle();
                } else {
                    Log.e(TAG, "Grid view is null!");
                }
                // Hides the action-bar loading indicator that onCreate turned on.
                ActionBarHelper.setLoadingViewVisibility(this, View.GONE);
                break;
            default:
                break;
            }
        } else {
            result = false;
        }
        
        return result;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {        
        // Request code 400 is handled here; any result other than RESULT_OK closes the picker.
        if(requestCode == 400) {
            if (resultCode != Activity.RESULT_OK){
                finish();
            } else if (null == mHandler) {
                mHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if (!onMessage(msg)){
                            super.handleMessage(msg);
                        }
                    }
                };
                mSelectList = null;
                new DataLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.mConfigHelper.onActivityResume();
        // Resumes decoding that onPause suspended; the cache manager may be null after onDestroy.
        if (null != mCacheManager) {
            mCacheManager.resume();
        }
        
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
        if (null != mCacheManager) {
            mCacheManager.pause();
        }
    }


	@Override
	protected void onDestroy() {
                // Set before releasing the cache manager so that any message still queued is
                // refused by onMessage.
                mActivityDestroyed = true;
		if (null != mCacheManager) {
			mCacheManager.release();
			mCacheManager = null;
		}
		super.onDestroy();
	}

	/**
	 * One row of the media query: its MediaStore id, MIME type, file path, the time used for
	 * ordering, an htc type and whether the row is a video. Natural order puts the newest items
	 * first.
	 */
	public static class Media implements Comparable<Media> {
        public String mMimeType;
        public int mId;
        public String mPath;
        
        /**
         * -1 means the row carried no htc type; hasHtcInfo reports exactly this.
         */
        private int mHtcType = -1;
        private long mTime = 0;

        private boolean mIsImage = false;
        private boolean mIsVideo = false;
	public Media(final String mineTye, final int id, final String path, final long time, final int htcType, final int mediaType) {
            super();
            mMimeType = mineTye;
            mId = id;
            mPath = path;
            mTime = time;
            mHtcType = htcType;
            // Every Media is marked as either video or image: any media type other than video,
            // including non-image ones, sets mIsImage.
            if (MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ==  mediaType) {
                mIsVideo = true;
            } else {
                mIsImage = true;
            }
	}

	public String getMimeType(){
		return mMimeType;
	}

	public int getId(){
		return mId;
	}
	
        public String getPath() {
            return mPath;
        }
        
        public int getHtcType() {
            return mHtcType;
        }
	
	public boolean hasHtcInfo(){
		return (mHtcType != -1);
	}
	
	public boolean isImage(){
		return mIsImage;
	}
	
	public boolean isVideo(){
		return mIsVideo;
	}

        @Override
        public int compareTo(Media another) {
            int result = 1;
            // Sorts by time descending, e.g. times 2000 and 1000 compare as -1, so 2000 comes
            // first. A null other also sorts after this one. On equal times, paths are compared in
            // reverse order, and the result is 0 if this path is null.
            if (null == another || mTime > another.mTime) {
                result = -1;
            } else if (mTime == another.mTime) {
                result = 0;
                if (null != mPath) {
                    result = -mPath.compareTo(another.mPath); 
                }
            }
            return result;
        }
        
	}
	
	/**
	 * Grid adapter over the shared Media list and selection flags. It fills each cell with the
	 * current bitmap from MediaCacheManager, ticks the check box from the selection flag and
	 * chooses an indicator icon from the htc type.
	 */
	public static class ImageAdapter extends BaseAdapter{	
            private LayoutInflater mInflater = null;
            private Context mContext;
            private ArrayList<Media> mMedias;
            /**
             * Square cell size computed in onCreate, applied to every newly inflated cell.
             */
            private AbsListView.LayoutParams mParams;
            private ArrayList<Boolean> mSelectList;
            private MediaCacheManager<CacheFeedItem> mMediaCacheManager;
            /**
             * One provider per adapter; the constructor registers it as the cache manager's data
             * source.
             */
            private CacheDataProvider mCacheProvider = null;
            
            /** Constructors **/
            public ImageAdapter(Context c, ArrayList<Media> list, int gridSize, ArrayList<Boolean> selectList, 
                                                MediaCacheManager<CacheFeedItem> cacheManager) {
                // The lists are kept by reference rather than copied, so later changes to the
                // activity's mList or mSelectList are seen here.
                mMedias = list;
                mContext = c;

                if (null != mContext) {
                    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                mParams = new AbsListView.LayoutParams(gridSize, gridSize);
                mSelectList = selectList;
                mMediaCacheManager = cacheManager;
                
                if (null != mMediaCacheManager) {
                    if (null == mCacheProvider) {
                        mCacheProvider = new CacheDataProvider(this);
                        mMediaCacheManager.setDataProvider(mCacheProvider);
                    }
                    // Passes five screens' worth of items, 18 * 5 = 90, to setLQEnabled, then
                    // resumes the manager.
                    mMediaCacheManager.setLQEnabled(mCacheProvider.getOnScreenItemSize() * 5);
                    mMediaCacheManager.resume();
                }
            }
                                
            /** Adapter override functions **/
            @Override
            public int getCount() {
                return mMedias != null ? mMedias.size() : 0;
            }
        
            @Override
            public Object getItem(int arg0) {
                // Out-of-range positions and a missing list give null instead of throwing;
                // CacheDataProvider.getMediaAt relies on this and treats null as "no item".
                return ((mMedias != null) && (arg0 >= 0) && (mMedias.size() > arg0)) ? mMedias.get(arg0) : null;
            }
        
            @Override
            public long getItemId(int arg0) {
                return arg0;
            }
        
            @Override
            public View getView(int position, View convertView, ViewGroup arg2) {
                GalleryItemViewHolder holder = null;
                // New cells are inflated once and get a holder with their child views looked up.
                // The holder is stored as the view's tag at the end, so recycled cells and the
                // click listener read it back instead of searching again.
                if(convertView == null){
                    if(null != mInflater) {
                        convertView = mInflater.inflate(R.layout.gallery_item_view, null);
                        convertView.setLayoutParams(mParams);
                    }

                    holder = new GalleryItemViewHolder();
                    if (null != convertView && null != holder) {
                        holder.mImage = (ImageView)convertView.findViewById(R.id.gallery_item_view);
                        holder.mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.mDeleteMask = (ImageView)convertView.findViewById(R.id.gallery_item_delete_mask);
                        holder.mDeleteIcon = (ImageView)convertView.findViewById(R.id.gallery_item_delete_icon);
                        holder.mIndicator = (ImageView)convertView.findViewById(R.id.gallery_item_indicator);
                        holder.mCheckBox = (HtcCheckBox)convertView.findViewById(R.id.gallery_item_checkbox);
                        if (null != holder.mCheckBox) {
                                // The check box neither takes focus nor handles clicks, so a tap
                                // reaches the grid's item click listener, which toggles the
                                // selection.
                                holder.mCheckBox.setFocusable(false);
                                holder.mCheckBox.setClickable(false);
                        }
                    }
                }else{
                    holder = (GalleryItemViewHolder) convertView.getTag();
                }

                // The bitmap comes from the cache manager by position and may be null until
                // decoding finishes; mBitmapRetrieverListener fills the cell later.
                if (null != convertView && null != holder) {
                    // Set the check mask
                    boolean isSelected = mSelectList.get(position);
                    if (null != holder.mCheckBox) {
                        holder.mCheckBox.setChecked(isSelected);
                    }

                    // Set image and decide which indicator to show
                    Media media = mMedias.get(position);
                    if (null != media) {
                        GalleryBitmapDrawable photo = null;
                        photo = getBitmap(position);
                        GalleryBitmapDrawableHelper.setDrawableToImageView(holder.mImage, photo, null);

                        boolean hasHtcInfo = false;
                        hasHtcInfo = media.hasHtcInfo();
                        // The indicator is cleared first because recycled cells may still show the
                        // previous item's icon.
                        holder.mIndicator.setImageDrawable(null);
                        if (null != holder.mIndicator) {
                            // Known htc types map to fixed indicator drawables; type 0 shows one
                            // only for videos, and unlisted types show none. Items without htc
                            // info show the same icon as type 0 when they are videos.
                            if (hasHtcInfo) {
                                switch (media.getHtcType()) {
                                case 0:
                                    if (media.isVideo()) {
                                        holder.mIndicator.setImageResource(R.drawable.media_indicator_selected);
                                    }
                                    break;
                                case 1:
                                case 2:
                                    holder.mIndicator.setImageResource(R.drawable.media_indicator_unselected);
                                    break;
                                case 3:
                                    holder.mIndicator.setImageResource(R.drawable.media_indicator_failed);
                                    break;
                                case 5:
                                    holder.mIndicator.setImageResource(R.drawable.media_indicator_photo);
                                    break;
                                case 6:
                                    holder.mIndicator.setImageResource(R.drawable.media_indicator_video);
                                    break;
                                case 7:
                                    holder.mIndicator.setImageResource(R.drawable.media_indicator_uploading);
                                    break;
                                case 8:
                                    holder.mIndicator.setImageResource(R.drawable.media_indicator_video);
                                    break;
                                default:
                                    break;
                                }
                            } else if (media.isVideo()){
                                holder.mIndicator.setImageResource(R.drawable.media_indicator_selected);
                            }
                        }
                    }
                }
                convertView.setTag(holder);
                return convertView;
            }

            /**
             * Returns null when no cache manager is set.
             */
            private GalleryBitmapDrawable getBitmap(int index) {
                return (null == mMediaCacheManager) ? null : mMediaCacheManager.getBitmap(index);
            }
        
            /**
             * Drops every memoized CacheFeedItem and the cache manager's index table so positions
             * are rebuilt from the current list. It then re-arms the pre-draw precache when the
             * context is the picker activity.
             */
            @Override
            public void notifyDataSetChanged() {
                if (null != mMediaList) {
                    mMediaList.clear();
                }
                
                if (null != mMediaCacheManager) {
                    mMediaCacheManager.resetIndexTable();
                }
                super.notifyDataSetChanged();
                if (mContext instanceof MediaPickerActivity) {
                    ((MediaPickerActivity)mContext).addPreDrawHandle();
                } else {
                    Log.w(TAG, "notifyDataSetChanged, the context is not an instance of MediaPickerActivity");
                }
            }
    
            /** Supporting functions **/
            public ImageView findPhotoById(View view) {
                // Returns the image view inside a grid cell, or null when the cell view is null
                // (for example a position that is no longer on screen).
                ImageView photo = null;
                if (view != null) {
                    photo = (ImageView)view.findViewById(R.id.gallery_item_view);
                } else {
                    Log.w(TAG, "findPhotoById, group == null");
                }
                return photo;
            }

            /**
             * Per-position CacheFeedItem memo filled lazily by CacheDataProvider.getMediaAt and
             * emptied by notifyDataSetChanged.
             */
            MediaCacheList<CacheFeedItem> mMediaList = new MediaCacheList<CacheFeedItem>();
            
            static class CacheDataProvider implements 
            		com.htc.zero.modules.util.MediaCacheManager.DataProvider<CacheFeedItem> 
            {
                /**
                 * The adapter whose list and memo this provider reads.
                 */
                final ImageAdapter adapter;
                
                CacheDataProvider(ImageAdapter photoAdapter) {
                    adapter = photoAdapter;
                }
                
                /**
                 * Every index belongs to cache set 113, the only set onCreate adds to the manager.
                 */
                @Override
                public int getCacheSetID(int index, int subsetID) {
                    return 113;
                }

                @Override
                public int getCount() {
                    return adapter.getCount();
                }

                /**
                 * Returns the memoized feed item for the position, creating and storing one the
                 * first time. It returns null when the position holds no Media.
                 */
                @Override
                public CacheFeedItem getMediaAt(int pos) {
                    CacheFeedItem media = null;

                    // 1. get the media at the position.
                    Object o = null;
                    try {
                        o = adapter.getItem(pos);
                    } catch (Exception e) {
                        Log.w(TAG, "[getMediaAt] "+e);
                    }
                    
                    if (null != o && o instanceof Media) {
                        Media m = (Media) o; 
                        
                        // 2. check if image cache is existed
                        media = adapter.mMediaList.get(pos);
                        
                        // 3. create new image cache
                        if (null == media) {
                            media = makeNewCacheFeed(m);
                            adapter.mMediaList.put(pos, media);
                        }
                    }
                    return media;
                }

                /**
                 * Chooses the feed's item type from the htc type (3, 7, and 1 or 2 have their own
                 * types). Any other htc type, including -1, falls back to "photo" or "video" from
                 * the media's flags. MIME type and path are always copied in.
                 */
                private CacheFeedItem makeNewCacheFeed(Media media) {
                    CacheFeedItem feed = new CacheFeedItem();
                    
                    if (null != media) {
                        switch (media.getHtcType()) {
                        case 3:
                            feed.setItemType("panorama");
                            break;
                        case 7:
                            feed.setItemType("3d_macro");
                            break;
                        case 1:
                        case 2:
                            feed.setItemType("zoe");
                            break;
                        default:
                            if (media.isImage()) {
                                feed.setItemType("photo");
                            } else if (media.isVideo()) {
                                feed.setItemType("video");
                            } else {
                                Log.w(TAG, "Not expected type. id = " + media.getId() + " mime type = "+media.getMimeType());
                            }
                            
                            break;
                        }
                        
                        feed.setMimeType(media.getMimeType());
                        feed.setPath(media.getPath());
                    }
                    
                    return feed;
                }
                
                /**
                 * Fixed number of items counted as one screen; the adapter multiplies it by 5 for
                 * setLQEnabled.
                 */
                @Override
                public int getOnScreenItemSize() {
                    return 18;
                }

                /**
                 * Parallel decoding is refused for every position.
                 */
                @Override
                public boolean allowParallelDecodeAt(int pos) {
                     return false;
                }
            }
	}
	
	/**
	 * Runs on DataLoader's background thread and queries all media rows through CommonUtils. The
	 * rows come back in MediaCompleteListener.onComplete.
	 */
	final void loadContentFromDB() {
	    Log.d(TAG, "loadContentFromDB()");
	    CommonUtils.getMediaFromDB(getApplicationContext(), CommonUtils.URI_MP_FILES, null, CommonUtils.SQL_ALL_MEDIA, null, null, new MediaCompleteListener(this), true);
	}

	/**
	 * Receives the media cursor and publishes the parsed list to the activity. The activity is
	 * held through a WeakReference so that a pending query does not keep it reachable; if it is
	 * gone, the cursor is ignored.
	 */
	public static class MediaCompleteListener implements com.htc.zero.utils.CursorListener {
	    private final String TAG2 = String.format("[%s][%s]", AppValues.TAG, MediaCompleteListener.class.getSimpleName());
	    private final WeakReference<MediaPickerActivity> mActivityRef;
	    
	    public MediaCompleteListener(final MediaPickerActivity activity) {
	        mActivityRef = new WeakReference<MediaPickerActivity>(activity);
	    }

            @Override
            public void onComplete(Cursor cursor)
            {
                Log.d(TAG2, String.format("onComplete(%s)", null != cursor ? cursor.getCount() : "null"));
                
                if (null != mActivityRef && null != mActivityRef.get()) {
                        if (null == cursor) {
                            Log.e(TAG2, "Cursor is null!");
                        } else {
                            ArrayList<Media> list = new ArrayList<Media>();
                            
                            try {
                                // The standard MediaStore columns are required, and a missing one
                                // throws into the catch below before any row is read.
                                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                                int mimeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
                                int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                                int dateModifyIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);
                                int updateAddedIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED);
                                int mediaTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE);
                                int dateTakenIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
                                
                                // The htc_type and favorite columns are optional. If either lookup
                                // fails, its index stays -1 and every row uses -1 for that value
                                // before CommonUtils.getHtcType combines the two.
                                int htcTypeIndex = -1;
                                try{
                                        htcTypeIndex = cursor.getColumnIndexOrThrow("htc_type");
                                }catch(Exception e){
                                        e.printStackTrace();
                                }
                                
                                int favoriteIndex = -1;
                                try{
                                        favoriteIndex = cursor.getColumnIndexOrThrow("favorite");
                                }catch(Exception e){
                                        e.printStackTrace();
                                }
                                
                                // Any exception inside the loop stops reading but keeps the rows
                                // already added; the list is still sorted and published, and the
                                // finally block always closes the cursor.
                                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                                        String mimeString = cursor.getString(mimeIndex);
                                        int htcType = -1;
                                        if(htcTypeIndex != -1)
                                                htcType = cursor.getInt(htcTypeIndex);
                                            
                                        int favType = -1;
                                        if(favoriteIndex != -1)
                                                favType = cursor.getInt(favoriteIndex);
                                        
                                        htcType = CommonUtils.getHtcType(htcType, favType);
                                        // Ordering time falls back from DATE_TAKEN (milliseconds)
                                        // to DATE_MODIFIED and then DATE_ADDED, which MediaStore
                                        // keeps in seconds and so are scaled. For example, with no
                                        // taken date and a modified value of 1000, the time is
                                        // 1000000.
                                        long orderTime = cursor.getLong(dateTakenIndex);
                                        if(orderTime <= 0)  {
                                                orderTime = cursor.getLong(dateModifyIndex) * 1000;                                         
                                                if(orderTime <= 0) {
                                                    orderTime = cursor.getLong(updateAddedIndex) * 1000;	
                                                }
                                        } 
                                        list.add(new Media(mimeString, cursor.getInt(idIndex), cursor.getString(pathIndex), orderTime, htcType, cursor.getInt(mediaTypeIndex)));
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (Exception e){
                                e.printStackTrace();
                            } finally {
                                cursor.close();
                            }
                            // Sorts newest first by Media.compareTo before the list becomes
                            // visible to the UI.
                            Collections.sort(list);
                            
                            final MediaPickerActivity activity = mActivityRef.get();
                    		if (null != activity) {
                            // The reference is read again because the activity may have been
                            // collected while the cursor was parsed.
                            activity.mList = list;
                            // Initial the image select state
                            if (activity.mSelectList == null){
                                activity.mSelectList = new ArrayList<Boolean>(list.size());
                            }
                            int i, size = list.size();
                            for (i=0; i<size; i++) {
                                activity.mSelectList.add(new Boolean(false));
                            }
                            // No message is sent when the handler does not exist yet (storage
                            // setup path). The list is still stored, and onActivityResult loads
                            // again.
                            if (null != activity.mHandler) {
                                activity.mHandler.sendEmptyMessage(MSG_UPDATE_MEDIA_DB);
                            }
                        }
                    }
                } else {
                    Log.e(TAG2, "Activity is gone!");
                }
            }
	}
	
        /**
         * Runs loadContentFromDB on the thread-pool executor. It holds a strong reference to the
         * activity for the task's lifetime.
         */
        static class DataLoader extends AsyncTask<Void, Void, Void> {
            final MediaPickerActivity activity;
            
            public DataLoader(final MediaPickerActivity act) {
                super();
                activity = act;
            }
            
            @Override
            protected Void doInBackground(Void... arg0) {
                activity.loadContentFromDB();
                return null;
            }
            
        }
        
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

            // Tracks the first visible position so the precache can restart from there when the
            // scroll state changes.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem != mStartIndex) {
                    mStartIndex = firstVisibleItem;
                }
            }

            // mScrollState starts at -1, so the first reported state always passes. On each
            // change, the cache manager learns the new state and restarts precaching from the last
            // first-visible position.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != mScrollState) {
                    if (null != mCacheManager) {
                        mCacheManager.setScrollState(scrollState);
                        mCacheManager.startPrecacheAt(mStartIndex);
                    }
                    mScrollState = scrollState;
                }
            }
        };
        
        /**
         * Registers the shared one-shot pre-draw listener on the grid; the listener removes itself
         * on the next pre-draw and then starts precaching.
         */
        final void addPreDrawHandle() {
            if (null != mOnPreDrawListener && null != mGridView) {
                ViewTreeObserver observer = mGridView.getViewTreeObserver();
                if (null != observer) {
                    observer.addOnPreDrawListener(mOnPreDrawListener);
                }
            }
        }
        
        /**
         * Toggles the tapped item's flag and check box, then counts every flag to check the limit.
         * If the change would exceed the limit, it rolls the tap back and shows a dialog;
         * otherwise it updates the OK button's label and enabled state.
         */
        AdapterView.OnItemClickListener onGridItemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != view) {
                    GalleryItemViewHolder holder = (GalleryItemViewHolder) view.getTag();
                    if (null != holder) {
                        // The position indexes mSelectList directly, so the flag list must cover
                        // every grid position.
                        boolean isSelect = mSelectList.get(position).booleanValue();
                        
                        if (null != holder.mCheckBox) {
                            holder.mCheckBox.setChecked(!isSelect);
                        }
                        mSelectList.set(position, Boolean.valueOf(!isSelect));
                        
                        // Check the limit
                        int maxClipCount = 30;
                        // The limit counts clips already shared plus new selections. For example,
                        // with 25 shared clips and 5 ticked, ticking a sixth gives 25 + 6 = 31 >
                        // 30, so the tick is undone.
                        int selectedCount = 0;
                        for (Boolean b : mSelectList) {
                            if (b) {
                                selectedCount++;
                            }
                        }
                        // Only a new tick can break the limit; un-ticking is always accepted.
                        if ((!isSelect) && (mMyClipsCount + selectedCount) > maxClipCount) {
                            if (null != holder.mCheckBox) {
                                holder.mCheckBox.setChecked(isSelect);
                            }
                            mSelectList.set(position, Boolean.valueOf(isSelect));
                            selectedCount--;
                            DialogFragment df = getClipsLimitDialogFragment();
                            if (null != df) {
                                DialogHelper.showDialog(mActivity, df, true);
                            }
                        } else {
                            String okBtnText = getString(R.string.ok);
                            // The label shows the count, e.g. 3 selections give "OK(3)" with the
                            // localized OK text, and the button is enabled only while the count is
                            // above 0.
                            if (0 < selectedCount) {
                                okBtnText = String.format("%s(%s)", okBtnText, selectedCount);
                                if (null != mOKButton) {
                                    mOKButton.setEnabled(true);
                                }
                            } else if (null != mOKButton) {
                                mOKButton.setEnabled(false);
                            }
                            
                            // Set the btnText when we need to do it.
                            if (!okBtnText.equals(mOKButton.getText())) {
                                // The text is replaced only when it differs from the current
                                // label.
                                mOKButton.setText(okBtnText);
                            }
                        }
                    }
                }
            }
        };
	
	/**
	 * Builds the dialog shown when a tap would go over the clip limit.
	 */
	final DialogFragment getClipsLimitDialogFragment() {
            return GeneralDialogFragment.newInstance(5);
	}
	
        /**
         * The what value MediaCompleteListener posts when the media list is ready and onMessage
         * handles.
         */
        protected static final int MSG_UPDATE_MEDIA_DB = 124354;
        public static int CALLER_ZERO = 1;
        public static int CALLER_ACCEPT_INVITATION = 2;
        
        ImageAdapter mAdapter;
        HtcGridView mGridView;
        HtcFooterTextButton mOKButton;
        private HtcFooterTextButton mCancelButton;
        private int mGridSize;
        /**
         * One flag per entry of mList, same index; created by MediaCompleteListener and read by
         * the adapter, the click listener and the OK button.
         */
        protected ArrayList<Boolean> mSelectList;
        /**
         * Newest-first media list set by MediaCompleteListener; null until the first load
         * completes.
         */
        protected ArrayList<Media> mList;
        private HtcEmptyView mEmptyView = null;
        /**
         * Set up in onCreate, paused and resumed with the activity, and released and nulled in
         * onDestroy.
         */
        MediaCacheManager<CacheFeedItem> mCacheManager = null;
        /**
         * -1 until the grid reports its first scroll.
         */
        int mStartIndex = -1;
        int mScrollState = -1;
        Activity mActivity;
        /**
         * Set only in onDestroy; makes onMessage ignore later messages.
         */
        private boolean mActivityDestroyed = false;
        /**
         * Created either in onCreate or in onActivityResult; null means the load result is not yet
         * shown.
         */
        Handler mHandler = null;
        /**
         * Number of clips the user already shares, fixed in onCreate.
         */
        int mMyClipsCount = 0;
    
        /**
         * One-shot listener: it unregisters itself on the first pre-draw after being added, then
         * starts precaching from the first visible position if the grid has items.
         */
        ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener(){
            @Override
            public boolean onPreDraw() {
                
                // Remove the listener.
                if (null != mGridView) {
                    ViewTreeObserver ob = mGridView.getViewTreeObserver();
                    if (null != ob) {
                        ob.removeOnPreDrawListener(this);
                    }
                }
                
                // Starting to pre-load the images.
                if (null != mCacheManager && mGridView != null && mGridView.getCount() > 0) {
                    int firstVisItem = mGridView.getFirstVisiblePosition();
                    mCacheManager.startPrecacheAt(firstVisItem);
                }
                // Returning true lets the pending draw go ahead.
                return true;
            }
        };
        
        /**
         * Child views of one grid cell, kept as the cell's tag by ImageAdapter.getView and read
         * back by the item click listener.
         */
        public static class GalleryItemViewHolder
        {
            protected GalleryItemViewHolder() {
            }

            public int mPos = -1;
            public boolean isDelete = false;
            public ImageView mImage = null;
            public ImageView mDeleteMask = null;
            public ImageView mDeleteIcon = null;
            public ImageView mIndicator = null;
            public HtcCheckBox mCheckBox = null;
        }
        
        /**
         * Receives bitmap changes from the cache manager by adapter position and applies them to
         * the grid cell currently showing that position.
         */
        @SuppressWarnings("rawtypes")
        private com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener mBitmapRetrieverListener = new com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener() {

            @Override
            public void onBitmapReleased(int index, int objectID) {
                Log.i(TAG, "onBitmapReleased: index: " + index + ", quality = " + objectID);
                if(mGridView != null && mAdapter != null) {
                    // Only positions on screen have a cell. The child index is the position minus
                    // the first visible one, e.g. position 15 with 12 first visible is child 3.
                    int startIndex = mGridView.getFirstVisiblePosition();
                    int endIndex  = mGridView.getLastVisiblePosition();
                    if(index >= startIndex && index <= endIndex)
                    {
                        ImageView image = mAdapter.findPhotoById(mGridView.getChildAt(index-startIndex));
                        GalleryBitmapDrawableHelper.setDrawableToImageView(image, null, null);
                    }
                }
            }

            // Corrupt or missing drawables are only logged, and the cell keeps what it shows.
            @Override
            public void onBitmapUpdate(int index, GalleryBitmapDrawable bitmapDrawable,
                    int option, int quality, int feedType) {
                Log.d(TAG, "onBitmapUpdate: index: " + index);
                if(bitmapDrawable == null || bitmapDrawable.isCorrupt()) {
                    Log.w(TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + bitmapDrawable);
                } else {
                    if(mGridView != null) {
                        // Same position-to-child mapping as onBitmapReleased. A position off
                        // screen yields a null child, for which findPhotoById logs and returns
                        // null.
                        View group = mGridView.getChildAt(index-mGridView.getFirstVisiblePosition());
                        if( mAdapter != null) {
                            ImageView image = mAdapter.findPhotoById(group);
                            GalleryBitmapDrawableHelper.setDrawableToImageView(image, bitmapDrawable, null);
                        }
                    }
                }
            }
        };
}
