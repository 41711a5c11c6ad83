/*
 * Shows one collaborator's shared media as a three-column grid of thumbnails, and opens a
 * full-screen viewer on the tapped item. onCreate reads the collaborator from the intent,
 * finishing early if it or its share list is missing, then builds the media cache manager, the
 * action bar, the content view and the grid in that order. The cache manager follows the activity
 * lifecycle (resume, pause, release), and decoding is driven by a pre-draw hook on the first frame
 * and by scroll state changes. Decoded or released bitmaps come back through a listener that
 * updates only the matching on-screen cell. The adapter and this activity share mMediaItemList,
 * mViewToSelectedIndexMap and mCacheManager.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment.ClipItem;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment.ClipItemPortfolio;
import com.htc.zero.R;
import com.htc.zero.app.AppValues;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.HtcIndicatorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollaboratorShareListViewerActivity extends Activity {
    final static String TAG = "[" + AppValues.TAG + "][" + CollaboratorShareListViewerActivity.class.getSimpleName() + "]";

    HtcGridView mGridView;
    Collaborator mCollaborator;
    List<MediaItem> mMediaItemList;
    /**
     * Maps each cell view to the position it currently shows; the adapter writes it in getView and
     * the click handler reads it.
     */
    HashMap<View, Integer> mViewToSelectedIndexMap;
    CollaboratorShareListViewerActivity$ShareListAdapter mAdapter;
    String mCollaborateId;

    /**
     * Width and height in pixels of one square grid cell, set in setupGridView before the adapter
     * is built.
     */
    int mGridSize;

    MediaCacheManager<CacheFeedItem> mCacheManager = null;
    private HtcConfigurationHelper mConfigHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        // The configuration helper is set up before super.onCreate.
        mConfigHelper = new HtcConfigurationHelper(this);
        mConfigHelper.onActivityCreate(savedInstanceState);

        super.onCreate(savedInstanceState);

        mCollaborator = (Collaborator) getIntent().getSerializableExtra("COLLABORATOR");
        mCollaborateId = getIntent().getStringExtra("COLLABORATE_ID");
        if (null == mCollaborator) {
            Log.e(TAG, "can not find target collaborator");
            finish();
            return;
        }

        mMediaItemList = mCollaborator.getShareList();
        if (null == mMediaItemList) {
            Log.e(TAG, "can not get share list of target collaborator");
            finish();
            return;
        }

        // Decodes at one level only and uses cache set 113, the id the adapter's CacheDataProvider
        // returns for every index.
        if (mCacheManager == null) {
            mCacheManager = new MediaCacheManager<CacheFeedItem>(this, null, null);
            mCacheManager.setMaxDecodeLevel(1);
            mCacheManager.addCacheSet(113);
            mCacheManager.setOnBitmapRetrieverListener(mBitmapRetrieverListener);
        }

        // Must exist before setupGridView, since the adapter's getView writes to it.
        mViewToSelectedIndexMap = new HashMap<View, Integer>();

        // Runs before the content view is set, because window features such as the action bar must
        // be requested before content is added.
        setupActionBar();

        HtcConfigurationHelper.setContentViewCustomized(this, R.layout.collaborator_share_list);

        // Runs after the content view is set, since it looks the grid up by id.
        setupGridView();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(mCacheManager != null)
            mCacheManager.resume();
        mConfigHelper.onActivityResume();

    }
    @Override
    public void onPause(){
        if(mCacheManager != null)
            mCacheManager.pause();
        super.onPause();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cleared after release so scroll, pre-draw and adapter code, which all check for null,
        // stop using it.
        if(mCacheManager != null)
        {
            mCacheManager.release();
            mCacheManager = null;
        }
    }

    private void setupActionBar() {
        String title;

        if (true == mCollaborator.isAccountOwner()) {
            title = getResources().getString(R.string.collaborator_share_list_my_title);
        } else {
            // Non-owners see a title built from the collaborator's first and last name.
            String collaboratorName = String.format("%s %s", mCollaborator.getFirstName(), mCollaborator.getLastName());
            String collaboratorShareFormat = getResources().getString(R.string.collaborator_share_list_title);
            title = String.format(collaboratorShareFormat, collaboratorName);
        }

        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        ActionBarHelper.setActionBarTitle(this, title, null);
        ActionBarHelper.enableBackKey(this, true);
    }

    /**
     * Both stay -1 until the first scroll callbacks, so a state change before any onScroll
     * precaches from -1.
     */
    int mStartIndex = -1;
    int mScrollState = -1;
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Only records the first visible position; precaching starts on the next scroll state
            // change.
            if (firstVisibleItem != mStartIndex) {
                mStartIndex = firstVisibleItem;
                // nothing to do, startPrecacheAt will be called at onScrollStateChanged()
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acts only when the state actually changes, passing the new state and the last
            // recorded first position to the cache manager.
            if (scrollState != mScrollState) {
                MediaCacheManager<CacheFeedItem> manager = mCacheManager;
                if (manager != null) {
                    manager.setScrollState(scrollState);
                    manager.startPrecacheAt(mStartIndex);
                }
                mScrollState = scrollState;
            }
        }
    };

    private void setupGridView() {
        mGridView = (HtcGridView) findViewById(R.id.share_list_grid);

        int gridSpace = getResources().getDimensionPixelOffset(R.dimen.collaborator_grid_space);
        // Two gaps sit between three columns; with a 1080-pixel screen and a 12-pixel gap each
        // cell is (1080 - 24) / 3 = 352 pixels.
        mGridSize = (getResources().getDisplayMetrics().widthPixels - (gridSpace * 2)) / 3;

        mGridView.setNumColumns(3);
        mGridView.setColumnWidth(mGridSize);
        mGridView.setHorizontalSpacing(gridSpace);
        mGridView.setVerticalSpacing(gridSpace);
        mGridView.setOnScrollListener(mOnScrollListener);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The map gives the item position this cell shows; a view the adapter never bound
                // has no entry.
                Integer selectedIndex = mViewToSelectedIndexMap.get(view);

                if (null == selectedIndex) {
                    Log.e(TAG, "can not get selected index?!");
                    return;
                }

                // Every shared item goes into the list, not only the tapped one, so the viewer can
                // page through them; "zoe" items also carry their cover path.
                ArrayList<ClipItem> clipItemList = new ArrayList<ClipItem>();
                for (MediaItem mediaItem : mMediaItemList) {

                    ClipItem clipItem =
                            new ClipItem(mediaItem.getItemType(),
                                    mediaItem.getPath(),
                                    mediaItem.getServerFileId());
                    if (mediaItem.getItemType().equals("zoe")) {
                        clipItem.SetCoverPath(mediaItem.getCover().getPath());
                    }
                    clipItemList.add(clipItem);
                }

                String title = String.format("%s %s", mCollaborator.getFirstName(), mCollaborator.getLastName());
                // Exactly one portfolio is sent, so the selected portfolio index is always 0.
                int portfolioItemIndex = 0;
                ArrayList<ClipItemPortfolio> clipItemPortfolioList = new ArrayList<ClipItemPortfolio>(portfolioItemIndex + 1);
                clipItemPortfolioList.add(
                        new ClipItemPortfolio(title, mCollaborator.getId(), clipItemList, mCollaborateId));

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("SELECTED_CLIP_ITEM_PORTFOLIO_INDEX", portfolioItemIndex);
                intent.putExtra("SELECTED_CLIP_ITEM_INDEX", selectedIndex.intValue());
                intent.putExtra("CLIP_ITEM_PORTFOLIO_LIST", clipItemPortfolioList);
                intent.setClass(CollaboratorShareListViewerActivity.this, FullScreenMediaViewer.class);
                startActivity(intent);

                // The grid activity closes once the viewer starts.
                finish();
            }
        });

        // Created only after mGridSize is computed, because the adapter's cell layout params read
        // it.
        mAdapter = new CollaboratorShareListViewerActivity$ShareListAdapter(this);
        mGridView.setAdapter(mAdapter);
        addPreDrawHandle();
    }

    /**
     * Built at field initialization so it exists when the adapter constructor calls
     * checkIndicator.
     */
    HtcIndicatorHelper mIndicatorHelper = new HtcIndicatorHelper();

    private com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener mBitmapRetrieverListener =
    new com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener() {
        @Override
        public void onBitmapReleased(int index, int quality) {
            Log.i(TAG, "onBitmapReleased: index: " + index + ", quality = " + quality);

            if (null == mGridView || null == mAdapter) {
                return;
            }

            // Cells exist only for visible positions; with the first visible at 9, index 12 maps
            // to child 3.
            int startIndex = mGridView.getFirstVisiblePosition();
            int endIndex = mGridView.getLastVisiblePosition();
            if (index >= startIndex && index <= endIndex) {
                ImageView imageView = mAdapter.findPhotoById(mGridView.getChildAt(index - startIndex));
                GalleryBitmapDrawableHelper.setDrawableToImageView(imageView, null, null);
            }
        }

        @Override
        public void onBitmapUpdate(int index,
                                   GalleryBitmapDrawable bitmapDrawable, int quality,
                                   int width, int height) {
            Log.d(TAG, "onBitmapUpdate: index: " + index);

            // A missing or corrupt bitmap leaves the cell's current image in place.
            if (null == bitmapDrawable || bitmapDrawable.isCorrupt()) {
                Log.w(TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + bitmapDrawable);
                return;
            }

            if (mGridView != null) {
                // Child offset from the first visible position; an index off screen gives a null
                // view, which findPhotoById logs.
                View view = mGridView.getChildAt(index - mGridView.getFirstVisiblePosition());
                ImageView photo;
                if (mAdapter != null) {
                    photo = mAdapter.findPhotoById(view);
                    GalleryBitmapDrawableHelper.setDrawableToImageView(photo, bitmapDrawable, null);
                }
            }
        }
    };

    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Run only once: start precaching at the first drawn position
            if (mGridView != null) {
                ViewTreeObserver observer = mGridView.getViewTreeObserver();
                if (observer != null) {
                    // Removing itself makes the hook fire only for the first frame.
                    observer.removeOnPreDrawListener(mOnPreDrawListener);
                }
            }

            // Starts decoding from the first visible position once the grid has laid out items.
            if (mCacheManager != null && mGridView != null && mGridView.getCount() > 0) {
                int pos = mGridView.getFirstVisiblePosition();
                mCacheManager.startPrecacheAt(pos);
            }

            // Returning true lets this frame draw.
            return true;
        }
    };

    /**
     * Registers the one-shot pre-draw hook on the grid's tree observer so precaching begins once
     * the grid is laid out.
     */
    private void addPreDrawHandle() {
        if (mOnPreDrawListener != null && mGridView != null) {
            ViewTreeObserver observer = mGridView.getViewTreeObserver();
            if (observer != null) {
                observer.addOnPreDrawListener(mOnPreDrawListener);
            }
        }
    }
}
