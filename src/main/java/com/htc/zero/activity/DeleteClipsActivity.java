/*
 * Shows a collaborator's shared media items in a three-column grid so the user can mark some of
 * them, then asks CollaborateService to remove the marked items and finishes with RESULT_OK.
 * mMediaItemList and mIsSelectedList are parallel lists indexed by grid position, and the adapter,
 * the click listener and the delete task all read them. Thumbnails come from a MediaCacheManager
 * that pulls items through CacheDataProvider. The pre-draw and scroll listeners tell the manager
 * where to precache, and the bitmap listener pushes finished decodes into the visible cells.
 * onCreate must create the cache manager and call setupView before setupAdapter, because the
 * adapter constructor reads both mCacheManager and mGridSize.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcFooterTextButton;
import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheList;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener;
import com.htc.zero.modules.util.MediaCacheManager.DataProvider;
import com.htc.zero.services.CollaborateService;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.HtcIndicatorHelper;
import com.htc.zero.utils.OnIndicatorUpdateListener;

import java.util.ArrayList;
import java.util.List;

public class DeleteClipsActivity extends Activity {
    // ================================ Members ================================

    static final String TAG = String.format("[%s][%s]", AppValues.TAG,
        DeleteClipsActivity.class.getSimpleName());
    /**
     * Created and told about creation before super.onCreate, and told about each resume in
     * onResume; it is set before any early return in onCreate.
     */
    private HtcConfigurationHelper mConfigHelper;

    // ================================ Member Variables ==================================

    public static int CALLER_ZERO = 1;
    public static int CALLER_ACCEPT_INVITATION = 2;

    // The share list of the collaborator
    List<MediaItem> mMediaItemList;

    /**
     * Required intent extra; it is passed on to the service under "collaborate_id" when clips are
     * removed.
     */
    String mCollaborateId;

    // Member Views
    private Collaborator mCollaborator;
    private HtcListItemSeparator mSeparator;
    HtcGridView mGridView;
    ClipListAdapter mAdapter;
    HtcFooterTextButton mDeleteButton;
    private HtcFooterTextButton mCancelButton;

    // Selected item list
    ArrayList<MediaItem> mDeleteList;
    /**
     * Same length as mMediaItemList, filled with false in setupAdapter; entry i is true when item
     * i is marked for deletion. mDeleteList is rebuilt from these flags by the delete task.
     */
    ArrayList<Boolean> mIsSelectedList;

    // ====================================== For cache ======================================

    MediaCacheManager<CacheFeedItem> mCacheManager = null; // MediaCacheManager<>
                                                           // object

    int mGridSize; // Size of a grid item, calculated in setupView()

    /** The index of the first item preCache will start from */
    int mStartIndex = -1;

    /** The current scroll state */
    int mScrollState = -1;

    /**
     * checkIndicator is called from the adapter constructor, and getTypeByPath is read for every
     * cell in updateView.
     */
    HtcIndicatorHelper mIndicatorHelper = new HtcIndicatorHelper();

    // ====================================== OnCreate ======================================/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        // 1.Get intent data
        Intent intent = getIntent();
        // A missing collaborate id, collaborator or share list finishes the activity and returns
        // before the cache manager or any view is created.
        mCollaborateId = intent.getStringExtra("COLLABORATE_ID");
        // isEmpty treats both a null extra and an empty string as missing.
        if(TextUtils.isEmpty(mCollaborateId)){
            Log.e(TAG, "can not get collaborate id");
            DeleteClipsActivity.this.finish();
            return;
        }

        mCollaborator = (Collaborator) intent
            .getSerializableExtra("COLLABORATOR");
        if (mCollaborator == null) {
            Log.e(TAG, "can not get collaborator");
            DeleteClipsActivity.this.finish();
            return;
        }

        // The grid, the selection flags and the delete task all index into this list, so its
        // positions are the shared keys of the screen.
        mMediaItemList = mCollaborator.getShareList();

        if(mMediaItemList == null){
            Log.e(TAG, "can not get share list of collaborator");
            DeleteClipsActivity.this.finish();
            return;
        }

        // Created here, before setupAdapter, because the ClipListAdapter constructor registers its
        // data provider and LQ limit only when mCacheManager is non-null. The cache set added here
        // is the one that getCacheSetID returns for every index.
        if (null == mCacheManager) {
            mCacheManager = new MediaCacheManager<CacheFeedItem>(DeleteClipsActivity.this, null, null);
            mCacheManager.setMaxDecodeLevel(1);
            mCacheManager.addCacheSet(113);
            mCacheManager.setOnBitmapRetrieverListener(mBitmapRetrieverListener);
        }

        // 2. Setup the layout of this activity
        setupApplicationBar();
        // setupApplicationBar must run before this, since the platform requires
        // requestWindowFeature to be called before content is added to the window.
        HtcConfigurationHelper.setContentViewCustomized(this, 2130903057);
        // setupView computes mGridSize, which the adapter constructor uses for its cell layout
        // params, so it has to come before setupAdapter.
        setupView();
        setupAdapter();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because onDestroy releases the manager and nulls it, and the early returns in
        // onCreate can leave it unset.
        if (null != mCacheManager) {
            mCacheManager.resume();
        }

        mConfigHelper.onActivityResume();
    }

    @Override
    public void onPause() {
        // The cache is paused before the superclass call, so no decode work continues while the
        // activity is in the background.
        if (null != mCacheManager) {
            mCacheManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // After release the field is nulled, and every listener and adapter path checks for null,
        // so late callbacks do nothing.
        super.onDestroy();
        if (null != mCacheManager) {
            mCacheManager.release();
            mCacheManager = null;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    // ====================================== Setup Views ======================================

    private void setupApplicationBar() {
        // Enables the action bar, sets its title and shows its back key.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        ActionBarHelper.setActionBarTitle(this, R.string.delete_clips_title);
        ActionBarHelper.enableBackKey(this, true);
    }

    private void setupView() {
        mSeparator = (HtcListItemSeparator) findViewById(R.id.delete_sep_itemid);
        mGridView = (HtcGridView) findViewById(R.id.delete_grid_itemid);
        mDeleteButton = (HtcFooterTextButton) findViewById(R.id.delete_button_itemid);
        mCancelButton = (HtcFooterTextButton) findViewById(R.id.cancel_button_itemid);

        // Grid View Item Size
        int space = this.getResources().getDimensionPixelOffset(2131230960);
        int width = this.getResources().getDisplayMetrics().widthPixels;
        // Three columns share the width minus two gaps; for example, a width of 1080 and a spacing
        // of 12 give (1080 - 24) / 3 = 352, and integer division drops any remainder.
        mGridSize = (width - 2 * space) / 3;

        // Set Separator and Grid
        mSeparator.setText(0, R.string.delete_clips_separator);
        mGridView.setMode(1);
        mGridView.setNumColumns(3);
        mGridView.setColumnWidth(mGridSize);
        mGridView.setHorizontalSpacing(space);
        mGridView.setVerticalSpacing(space);
        mGridView.setOnScrollListener(mOnScrollListener);
        // The listeners are static nested classes that hold the activity reference and read its
        // fields directly.
        mGridView.setOnItemClickListener(new OnGridItemClickListener(this));

        // Set delete button
        mDeleteButton.setEnabled(false);
        mDeleteButton.setOnClickListener(new OnDeleteButtonClickListener(this));
        mCancelButton.setOnClickListener(new OnCancelButtonClickListener(this));
    }

    private void setupAdapter() {

        // Init the selection list( all is no selection )
        int length = mMediaItemList.size();
        mIsSelectedList = new ArrayList<Boolean>(length);
        for (int i = 0; i < length; i++) {
            mIsSelectedList.add(false);
        }

        mAdapter = new ClipListAdapter(this);
        mGridView.setAdapter(mAdapter);
        // Registered after setAdapter so that the first pre-draw sees the adapter's item count.
        addPreDrawHandle();
    }

    // ===================================== For Cache =====================================

    private void addPreDrawHandle() {
        // Both the listener and the grid are checked, and so is the observer, before registering.
        if (null != mOnPreDrawListener && null != mGridView) {
            ViewTreeObserver vto = mGridView.getViewTreeObserver();
            if (null != vto) {
                vto.addOnPreDrawListener(mOnPreDrawListener);
            }
        }
    }

    /** Starts precaching from the first visible item once, before the grid is first drawn */
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            // The listener removes itself on its first call, so the initial precache happens only
            // once; later precaching is driven by the scroll listener.
            if (null != mGridView) {
                ViewTreeObserver vto = mGridView.getViewTreeObserver();
                if (null != vto) {
                    vto.removeOnPreDrawListener(this);
                }
            }

            // With an empty grid nothing is precached. Returning true lets the pending draw go
            // ahead.
            if (null != mCacheManager && mGridView != null && mGridView.getCount() > 0) {
                int startIndex = mGridView.getFirstVisiblePosition();
                mCacheManager.startPrecacheAt(startIndex);
            }

            return true;
        }
    };

    // ===================================== System Listener =====================================

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
            // Only records the first visible position; the cache is told to precache from it when
            // the scroll state changes.
            if (firstVisibleItem != mStartIndex) {
                mStartIndex = firstVisibleItem;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A repeated state is ignored. On each real change the manager gets the new state and
            // restarts precaching at the last recorded first visible position.
            if (scrollState != mScrollState) {
                MediaCacheManager cacheManager = mCacheManager;
                if (null != cacheManager) {
                    cacheManager.setScrollState(scrollState);
                    cacheManager.startPrecacheAt(mStartIndex);
                }

                mScrollState = scrollState;
            }
        }
    };

    private BitmapUpdateListener mBitmapRetrieverListener = new BitmapUpdateListener() {
        @Override
        public void onBitmapUpdate(int index, GalleryBitmapDrawable bitmapDrawable, int quality,
            int requestId, int relatedIndex) {
            // index is an adapter position and is turned into a child offset; for example, index
            // 10 with first visible position 9 selects child 1. A missing child makes
            // findPhotoById log a warning and return null.
            Log.d(TAG, "onBitmapUpdate: index: " + index);
            // A null or corrupt drawable is logged and not applied, so the cell keeps whatever it
            // showed before.
            if (null != bitmapDrawable && bitmapDrawable.isCorrupt() != true) {
                if (null != mGridView) {
                    View child = mGridView.getChildAt(index - mGridView.getFirstVisiblePosition());
                    if (null != mAdapter) {
                        GalleryBitmapDrawableHelper.setDrawableToImageView(
                            mAdapter.findPhotoById(child), bitmapDrawable, null);
                    }
                }
            } else {
                Log.w(TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + bitmapDrawable);
            }
        }

        @Override
        public void onBitmapReleased(int index, int quality) {
            // Only positions between the first and last visible item are cleared, which keeps the
            // getChildAt offset within the on-screen children.
            Log.i(TAG, "onBitmapReleased: index: " + index + ", quality = " + quality);
            if (null != mGridView && null != mAdapter) {
                int first = mGridView.getFirstVisiblePosition();
                int last = mGridView.getLastVisiblePosition();
                if (index >= first && index <= last) {
                    View child = mGridView.getChildAt(index - first);
                    GalleryBitmapDrawableHelper.setDrawableToImageView(
                        mAdapter.findPhotoById(child), null, null);
                }
            }
        }

    };

    // ===================================== Adapter Class =====================================

    static class ClipListAdapter extends BaseAdapter {
        /**
         * Reads the activity's media list, selection flags, cache manager and indicator helper
         * directly instead of keeping copies.
         */
        final DeleteClipsActivity activity;
        private final LayoutInflater mInflater;
        private final AbsListView.LayoutParams mParams;
        private CacheDataProvider mCacheProvider = null;
        /**
         * Holds one CacheFeedItem per position, filled lazily by CacheDataProvider.getMediaAt.
         */
        MediaCacheList<CacheFeedItem> mMediaList = new MediaCacheList<CacheFeedItem>();

        public ClipListAdapter(DeleteClipsActivity activity) {
            this.activity = activity;
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Every cell is a square of mGridSize pixels, so mGridSize must be computed before the
            // adapter is built.
            mParams = new AbsListView.LayoutParams(activity.mGridSize, activity.mGridSize);

            // The provider and the LQ limit are set only when a cache manager exists. The limit is
            // the on-screen size times five, 18 * 5 = 90.
            if (null != activity.mCacheManager) {
                if (null == mCacheProvider) {
                    mCacheProvider = new CacheDataProvider(this);
                    activity.mCacheManager.setDataProvider(mCacheProvider);
                }
                activity.mCacheManager.setLQEnabled(mCacheProvider.getOnScreenItemSize() * 5);
            }

            // The listener passed here calls notifyDataSetChanged, so every cell is redrawn with
            // the types getTypeByPath reports.
            activity.mIndicatorHelper.checkIndicator(activity.mMediaItemList,
                activity.getApplicationContext(), new IndicatorUpdateListener(activity));
        }

        @Override
        public int getCount() {
            // The grid size follows mMediaItemList, and mIsSelectedList must have the same length
            // for updateView and the click listener.
            return activity.mMediaItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.mMediaItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; the click listener ignores the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ClipItemViewHolder holder;
            View view = convertView;
            // View holder pattern: a new cell is inflated and gets its holder stored as the tag,
            // and a recycled cell gets its holder back from the tag.
            if (null == convertView) {
                view = mInflater.inflate(2130903067, null);
                view.setLayoutParams(mParams);
                holder = new ClipItemViewHolder(activity);
                holder.itemImg = (ImageView) view.findViewById(R.id.clip_thumb);
                // Center crop fills the square cell whatever the thumbnail's aspect ratio.
                holder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.itemType = (ImageView) view.findViewById(R.id.clip_type);
                holder.deleteMask = (ImageView) view.findViewById(R.id.selected_mask);
                holder.deleteIcon = (ImageView) view.findViewById(R.id.selected_icon);
                view.setTag(holder);
            } else {
                holder = (ClipItemViewHolder) view.getTag();
            }

            // Runs for both new and recycled cells, so whatever state a cell held from another
            // position is overwritten.
            updateView(holder, position);
            return view;
        }

        private void updateView(ClipItemViewHolder holder, final int position) {
            // A null holder or any missing part leaves the cell unchanged.
            if (null == holder) {
                return;
            }

            final MediaItem mediaItem = activity.mMediaItemList.get(position);
            // When every part is present, the thumbnail is set from getBitmap, which is null when
            // there is no cache manager; later decodes arrive through onBitmapUpdate.
            if (mediaItem == null || null == holder.itemImg || null == holder.itemType
                || null == holder.deleteMask || null == holder.deleteIcon) {
                return;
            }

            // Get a proper bitmap for each item
            GalleryBitmapDrawableHelper.setDrawableToImageView(holder.itemImg, getBitmap(position), null);

            String type = mediaItem.getItemType();

            // A type from the indicator helper takes priority: 6 and 8 show the video badge and 5
            // shows the photo badge. Any other value, or no value, falls back to setIndicator with
            // the item's own type string.
            Integer value = activity.mIndicatorHelper.getTypeByPath(mediaItem.getPath());
            if (value != null) {
                switch (value.intValue()) {
                    case 6:
                        holder.itemType.setVisibility(View.VISIBLE);
                        holder.itemType.setImageResource(R.drawable.clip_type_video);
                        break;
                    case 5:
                        holder.itemType.setVisibility(View.VISIBLE);
                        holder.itemType.setImageResource(R.drawable.clip_type_photo);
                        break;
                    case 8:
                    	holder.itemType.setVisibility(View.VISIBLE);
                        holder.itemType.setImageResource(R.drawable.clip_type_video);
                        break;

                    default:
                        setIndicator(type, holder.itemType);
                        break;
                }
            } else {
                setIndicator(type, holder.itemType);
            }

            // The overlay is read from the selection flags on every bind, so a recycled cell shows
            // its current position's selection.
            if (activity.mIsSelectedList.get(position)) {
                holder.deleteMask.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deleteMask.setVisibility(View.INVISIBLE);
                holder.deleteIcon.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Exact string matches choose among four drawables; any other type hides the indicator but
         * keeps its space, since INVISIBLE is used.
         */
        private void setIndicator(String type, ImageView indicator) {
            if (type.equals("video")) {
                indicator.setVisibility(View.VISIBLE);
                indicator.setImageResource(R.drawable.clip_delete_indicator_uploading);
            } else if (type.equals("zoe")) {
                indicator.setVisibility(View.VISIBLE);
                indicator.setImageResource(R.drawable.clip_delete_indicator_failed);
            } else if (type.equals("3d_macro")) {
                indicator.setVisibility(View.VISIBLE);
                indicator.setImageResource(R.drawable.clip_delete_indicator_selected);
            } else if (type.equals("panorama")) {
                indicator.setVisibility(View.VISIBLE);
                indicator.setImageResource(R.drawable.clip_delete_indicator_rest);
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Returns null when there is no cache manager; otherwise it returns whatever the manager
         * holds for that position.
         */
        private GalleryBitmapDrawable getBitmap(int position) {
            if (null == activity.mCacheManager) {
                return null;
            }
            return activity.mCacheManager.getBitmap(position);
        }

        /**
         * Finds the thumbnail view inside one grid cell; a null cell is logged and gives null.
         */
        public ImageView findPhotoById(View group) {

            if (null != group) {
                return (ImageView) group.findViewById(R.id.clip_thumb);
            } else {
                Log.w(TAG, "findPhotoById, group == null");
                return null;
            }

        }

        /**
         * Feeds the cache manager from the adapter, using adapter positions as cache indexes.
         */
        static class CacheDataProvider implements DataProvider<CacheFeedItem> {

            final ClipListAdapter adapter;

            CacheDataProvider(
                    ClipListAdapter adapterRef) {
                adapter = adapterRef;
            }

            /**
             * Get cache set id at the specified index.
             *
             * @param index
             *            The index of item to get cache set id
             * @param requestKey
             *            A key used to let cache manager know what type of bitmap is usually get
             *            by specified index
             * @return Return the cache set id used for all clips
             */
            @Override
            public int getCacheSetID(int index, int requestKey) {
                // Every index uses the single cache set added in onCreate, whatever the request
                // key.
                return 113;
            }

            /**
             * Get media data at the specified index, and cache manager will use the returned
             * data to retrieve bitmap.
             *
             * @param index
             *            The index of item to get media data
             * @return Return the media data that can be used to let cache manager retrieve
             *         bitmap. If return {null}, means nothing to cache.
             */
            @Override
            public CacheFeedItem getMediaAt(int index) {

                // 1. Get CacheFeedItem at mMediaList
                CacheFeedItem cache = null;
                Object object = null;

                // An index out of range makes getItem throw; it is logged, and the method then
                // returns null, meaning nothing to cache.
                try {
                    object = adapter.getItem(index);
                } catch (Exception e) {
                    Log.w(TAG, "[getMediaAt] " + e);
                }

                if (object instanceof MediaItem) {
                    MediaItem item = (MediaItem) object;
                    // An existing entry is reused, so repeated requests for one index share a
                    // single CacheFeedItem.
                    cache = adapter.mMediaList.get(index);

                    if (null == cache) {
                        // Make a new CacheFeedItem with a MediaItem
                        cache = makeNewCacheFeed(item);

                        // Storing new CacheFeedItem in an index
                        adapter.mMediaList.put(index, cache);
                    }

                }

                return cache;
            }

            /**
             * Make a new CacheFeedItem with a MediaItem
             *
             * @param item
             *            The MediaItem
             * @return Return the CacheFeedItem
             */
            private CacheFeedItem makeNewCacheFeed(MediaItem item) {

                // Use cover if exists
                if (item != null && item.getCover() != null) {
                    // When an item has a cover, the cover is cached instead, so its url and path
                    // drive the thumbnail.
                    item = item.getCover();
                }

                // An entry is built even for a null item; url and path are copied only from a
                // non-null one.
                CacheFeedItem cache = new CacheFeedItem(item);
                if (null != item) {
                    cache.setUrl(item.getUrl());
                    cache.setPath(item.getPath());
                }

                return cache;
            }

            /**
             * Whether the item at the given index may be decoded in LQ in parallel.
             *
             * @param index the current index
             * @return always false
             */
            @Override
            public boolean allowParallelDecodeAt(int index) {
                // Parallel LQ decoding is turned off for every index.
                return false;
            }

            /**
             * Get the on screen item size, used with
             * {@link MediaCacheManager#setLQEnabled(int)} to enable LQ.
             *
             * @return Return the on screen item size.
             */
            @Override
            public int getOnScreenItemSize() {
                // Fixed at 18 whatever the grid shows; the adapter multiplies it by five for
                // setLQEnabled.
                return 18;
            }

            @Override
            public int getCount() {
                // Matches the adapter, so the manager's range is the size of the media list.
                return adapter.getCount();
            }
        }
    }

    /**
     * All views are null until getView fills them from the inflated cell.
     */
    static class ClipItemViewHolder {
        final DeleteClipsActivity activity;
        public ImageView itemImg;
        public ImageView itemType;
        public ImageView deleteMask;
        public ImageView deleteIcon;

        ClipItemViewHolder(DeleteClipsActivity activity) {
            this.activity = activity;
            itemImg = null;
            itemType = null;
            deleteMask = null;
            deleteIcon = null;
        }
    }

    // ===================================== Click Listener =====================================

    static class OnGridItemClickListener implements AdapterView.OnItemClickListener {
        final DeleteClipsActivity activity;

        OnGridItemClickListener(DeleteClipsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null view or a view without a holder ignores the click and leaves the flags
            // unchanged.
            if (null == view) {
                return;
            }

            ClipItemViewHolder holder = (ClipItemViewHolder) view.getTag();
            if (null == holder) {
                return;
            }

            // The overlay of the clicked cell is changed directly, without notifyDataSetChanged,
            // and then the flag is flipped to match.
            boolean isLastSelected = activity.mIsSelectedList.get(position);
            if (isLastSelected) {
                holder.deleteMask.setVisibility(View.INVISIBLE);
                holder.deleteIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.deleteMask.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }

            // Toggle the selection state
            activity.mIsSelectedList.set(position, !isLastSelected);

            // Counts the marked items by scanning every flag on each click.
            int num = 0;
            for (Boolean flag : activity.mIsSelectedList) {
                if (flag) {
                    num++;
                }
            }

            String title = activity.getString(R.string.delete_clips_confirm_title);
            // With two items marked, "%s(%s)" appends "(2)" to the title and the button is
            // enabled; with none, the plain title is kept and the button is disabled.
            if (num > 0) {
                title = String.format("%s(%s)", title, num);
                activity.mDeleteButton.setEnabled(true);
            } else {
                activity.mDeleteButton.setEnabled(false);
            }

            // The text is set only when it differs from the current text.
            if (!title.equals(activity.mDeleteButton.getText())) {
                // Set title if need
                activity.mDeleteButton.setText(title);
            }
        }
    }

    static class OnDeleteButtonClickListener implements View.OnClickListener {
        final DeleteClipsActivity activity;

        OnDeleteButtonClickListener(DeleteClipsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {

            // show spinner dialog while the selected clips are handed to the service

            DeleteClipsAsyncTask deleteClipsAsyncTask = new DeleteClipsAsyncTask(activity);
            // Each click builds and runs a new task; the task, not the listener, shows the dialog
            // and finishes the activity.
            deleteClipsAsyncTask.execute();

        }
    }

    static class DeleteClipsAsyncTask extends AsyncTask<Void, Void, Void> {
        private HtcProgressDialog mSpinnerDialog;
        final DeleteClipsActivity activity;

        DeleteClipsAsyncTask(DeleteClipsActivity activity){
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created only while the activity is alive; otherwise mSpinnerDialog
            // stays null and dismissSpinner skips it.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                mSpinnerDialog = new HtcProgressDialog(activity);
                mSpinnerDialog.setMessage(activity.getString(R.string.delete_clips_deleting));
                mSpinnerDialog.setCancelable(false);
                mSpinnerDialog.show();
            } else {
                Log.d(TAG, "DeleteClipsAsyncTask.onPreExecute: activity is finishing or destroyed.");
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // prepare params
                activity.mDeleteList = new ArrayList<MediaItem>();
                // Collects the marked items in list order, on the background thread, into the
                // activity's mDeleteList.
                int length = activity.mMediaItemList.size();
                for (int i = 0; i < length; i++) {
                    if (activity.mIsSelectedList.get(i)) {
                        MediaItem item = activity.mMediaItemList.get(i);
                        activity.mDeleteList.add(item);
                    }
                }

                // Ask the service to remove the selected clips
                ArrayList<Uri> list = new ArrayList<Uri>();
                for (MediaItem item : activity.mDeleteList) {
                    list.add(Uri.parse("file://" + item.getPath()));
                }
                // The service gets the remove action, the collaborate id, the file Uris under
                // EXTRA_STREAM, and the MediaItem list under "MediaItemList".
                Intent intent = new Intent(activity, CollaborateService.class);
                intent.setAction("com.htc.zero.REMOVE_CLIPS");
                intent.putExtra("collaborate_id",
                    activity.mCollaborateId);
                intent.putExtra(Intent.EXTRA_STREAM, list);
                intent.putExtra("MediaItemList", activity.mDeleteList);
                activity.startService(intent);
            } catch (Exception e) {
                // A failure is only logged; onPostExecute still runs after it.
                Log.e(TAG, "delete selected clips fail", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Runs on the main thread after the background step, whether or not startService
            // succeeded: it closes the dialog, returns RESULT_OK and finishes.
            dismissSpinner();
            activity.setResult(RESULT_OK);
            activity.finish();
        }

        private void dismissSpinner() {
            if (mSpinnerDialog != null) {
                mSpinnerDialog.dismiss();
            }
        }
    }

    static class OnCancelButtonClickListener implements View.OnClickListener {
        final DeleteClipsActivity activity;

        OnCancelButtonClickListener(DeleteClipsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Cancel returns RESULT_CANCELED and finishes without contacting the service.
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        }
    }

    static class IndicatorUpdateListener implements OnIndicatorUpdateListener {
        final DeleteClipsActivity activity;

        IndicatorUpdateListener(DeleteClipsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onIndicatorUpdate() {
            // mAdapter is assigned only after the ClipListAdapter constructor returns, and that
            // constructor is what registers this listener, so an update that arrives before then
            // is skipped.
            if (null != activity.mAdapter) {
                activity.mAdapter.notifyDataSetChanged();
            }

        }
    }

}
