/*
 * Shows every like on one share feed as a paged list, with a thumbnail cache behind the rows.
 * onCreate decodes the feed from the intent, builds the list over mLikes and asks the comment-like
 * gateway for the first page. Each reply is appended to mLikes, the loading footer is kept or
 * removed, and the adapter is refreshed. Scrolling to the end with the footer attached and no
 * request running posts a delayed message that fetches the next page with mNextLikeKey. The media
 * cache is restarted from the first visible row, and its bitmap callbacks draw or reset the photos
 * of visible rows.
 */
package com.htc.zero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.adapter.ShareViewerAllLikesAdapter;
import com.htc.zero.app.AppValues;
import com.htc.zero.cls.LikeItem;
import com.htc.zero.gateway.CommentLikeGateway;
import com.htc.zero.gateway.LikesListener;
import com.htc.zero.gateway.ServerApi;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ShareViewerAllLikesActivity extends Activity {

    /** log tag */
    static final String TAG = "[" + AppValues.TAG + "][" + ShareViewerAllLikesActivity.class.getSimpleName() + "]";
    /**
     * Created in onCreate and given the saved state before super.onCreate runs, then told about
     * each resume in onResume.
     */
    private HtcConfigurationHelper mConfigHelper;

    private ActionBarExt mActionBarExt;
    /** Context */
    Context mContext;

    /** the list to display "likes" */
    HtcListView mListView;

    /** the data source of the list */
    List<LikeItem> mLikes = new ArrayList<LikeItem>();

    /** adapter */
    ShareViewerAllLikesAdapter mAdapter;

    /************************ image *****************************/
    /** list cache */
    MediaCacheManager<CacheFeedItem> mCacheManager = null;

    /** to implement list cache */
    int mStartIndex = -1;

    /** to implement list cache */
    int mScrollState = -1;

    /************************ gateway *****************************/
    /** gateway to get CLS related API */
    private CommentLikeGateway mCLSGateway = null;

    /** key for the next page of likes */
    String mNextLikeKey = null;

    /************************ UI *****************************/
    /** current Item */
    private ShareFeed mShareFeed = null;

    /** loading views */
    private View mLoadingView = null;

    /** a flag indicating that mLoadingView is attached as footer */
    boolean mHasFooterView = false;

    /********************** implementation of cache BEGIN *****************************/

    /** handler for pre-cache */
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        // Runs once per addPreDrawHandle call because it unregisters itself first, so precaching
        // restarts only after a data change or the first layout.
        @Override
        public boolean onPreDraw() {
            if (null != mListView) {
                ViewTreeObserver vto = mListView.getViewTreeObserver();
                if (null != vto) {
                    vto.removeOnPreDrawListener(mOnPreDrawListener);
                }
            }

            /*** Precache *** */
            if (mCacheManager != null && null != mListView && mListView.getCount() > 0) {
                // Skipped while the list has no rows, so the cache is never started on an empty
                // list.
                int firstVisibilePosition = mListView.getFirstVisiblePosition();
                mCacheManager.startPrecacheAt(firstVisibilePosition);
            }

            // Returning true lets the pending draw go ahead.
            return true;
        }
    };

    /** loads the next page of likes */
    final Handler mGetNextLikeListHandler = new Handler() {
        // Any message (what 0 is the only one posted here) triggers getLikeData on the thread
        // whose looper the handler was created with.
        @Override
        public void handleMessage(final Message msg) {
            getLikeData();
        }
    };

    /** requests the next page when the end of the list is reached and tracks scrolling for the cache */
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                final int totalItemCount) {

            // The end is reached when the last visible row is the last row, e.g. first 40 plus 10
            // visible equals a total of 50.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                // Dropping a pending request means many end-of-list onScroll calls within 100 ms
                // produce a single fetch.
                if (mGetNextLikeListHandler.hasMessages(0)) {
                    mGetNextLikeListHandler.removeMessages(0);
                }

                Log.e(TAG, "mOnScrollListener, onScroll, mHasFooterView: " + mHasFooterView + ", mIsLoading: "
                        + mIsLoading);

                // request the next page only if there is more and nothing is loading
                if (mHasFooterView && !mIsLoading) {
                    // The footer is attached only while more pages may exist, and mIsLoading
                    // blocks a second request while one is in flight.
                    mGetNextLikeListHandler.sendEmptyMessageDelayed(0, 100);
                }
            }

            // remember the first visible item for precaching
            if (firstVisibleItem != mStartIndex) {
                // Kept for onScrollStateChanged, which restarts precaching from this position.
                mStartIndex = firstVisibleItem;
            }
        }

        /** part of implementation of cache */
        @Override
        public void onScrollStateChanged(AbsListView view, final int scrollState) {
            // mScrollState starts at -1, so the first state callback always reaches the cache
            // manager.
            if (scrollState != mScrollState) {
                if (mCacheManager != null) {
                    mCacheManager.setScrollState(scrollState);
                    mCacheManager.startPrecacheAt(mStartIndex);
                }

                mScrollState = scrollState;
            }
        }

    };

    /** bitmap retriever listener */
    private BitmapUpdateListener mBitmapRetrieverListener = new BitmapUpdateListener() {

        @Override
        public void onBitmapReleased(final int index, final int reqWidth) {
            // Only rows currently on screen are reset; bitmaps released for off-screen rows need
            // no view change.
            Log.i(TAG, "onBitmapReleased: index: " + index + ", quality = " + reqWidth);
            if (null == mListView || null == mAdapter) {
                return;
            }

            int firstVisibilePosition = mListView.getFirstVisiblePosition();
            int lastVisiblePosition = mListView.getLastVisiblePosition();

            if (index < firstVisibilePosition || index > lastVisiblePosition) {
                return;
            }

            /*** update view and remove attacher resource ***/
            int targetImageHeaderViewCount = mListView.getHeaderViewsCount();
            // The child index is the header count plus the offset from the first visible position,
            // e.g. 0 headers, first 20, index 23 gives child 3.
            targetImageHeaderViewCount = targetImageHeaderViewCount < 0 ? 0 : targetImageHeaderViewCount; // maybe
                                                                                                          // negative

            View targetView = mListView.getChildAt(targetImageHeaderViewCount + (index - firstVisibilePosition));
            ImageView feedPhoto = mAdapter.findPhotoById(targetView);

            /*** Set to default photo */
            GalleryBitmapDrawableHelper.setResourceToImageView(feedPhoto,
                    R.drawable.shareviewer_ic_items_photo_default, null);
        }

        @Override
        public void onBitmapUpdate(final int index, final GalleryBitmapDrawable bitmapDrawable, final int mediaType,
                final int quality, final int mode) {
            Log.d(TAG, "onBitmapUpdate: index: " + index);
            // A missing or corrupt drawable leaves the row's current image untouched.
            if (null == bitmapDrawable || bitmapDrawable.isCorrupt()) {
                Log.w(TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + bitmapDrawable);
                return;
            }

            if (null == mListView) {
                return;
            }

            int firstVisibilePosition = mListView.getFirstVisiblePosition();
            // Only indexes above the first visible position are dropped here; no upper bound is
            // checked, unlike onBitmapReleased.
            if (index < firstVisibilePosition) {
                Log.d(TAG, "onBitmapUpdate: firstVisibilePosition: " + firstVisibilePosition);
                return;
            }

            int targetImageHeaderViewCount = mListView.getHeaderViewsCount();
            targetImageHeaderViewCount = targetImageHeaderViewCount < 0 ? 0 : targetImageHeaderViewCount; // maybe
                                                                                                          // negative

            View targetView = mListView.getChildAt(targetImageHeaderViewCount + (index - firstVisibilePosition));
            if (null != mAdapter) {
                ImageView feedPhoto = mAdapter.findPhotoById(targetView);

                GalleryBitmapDrawableHelper.setDrawableToImageView(feedPhoto, bitmapDrawable,
                        ImageView.ScaleType.CENTER_CROP);
            }
        }

    };
    /*********************** implementation of cache END ******************************/

    /********************************************************************************************************************************************************************
     * Lifecycle
     *******************************************************************************************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The configuration helper is set up before super.onCreate is called.
        Log.d(TAG, "onCreate +");
        mConfigHelper = new HtcConfigurationHelper(ShareViewerAllLikesActivity.this);
        mConfigHelper.onActivityCreate(savedInstanceState);

        super.onCreate(savedInstanceState);
        mContext = this;

        /*** Setup cache */
        if (null == mCacheManager) {
            // The cache is built only once per instance and is bound to mBitmapRetrieverListener
            // before the adapter receives it in initView.
            mCacheManager = new MediaCacheManager<CacheFeedItem>(this, null, null);
            {
                mCacheManager.setMaxDecodeLevel(1);
                mCacheManager.addCacheSet(115);

                mCacheManager.setOnBitmapRetrieverListener(mBitmapRetrieverListener);
            }
        }

        /*** Set Data *** */
        final Intent inIntent = getIntent();

        if (inIntent != null) {

            // The feed arrives as a JSON string; when it is missing or empty mShareFeed stays
            // null, getLikeData returns early and the list stays empty.
            String feedJsonStr = inIntent.getStringExtra("shareFeed");
            if (!TextUtils.isEmpty(feedJsonStr)) {
                mShareFeed = new Gson().fromJson(feedJsonStr, ShareFeed.class);
            }
        }

        Log.d(TAG, "onCreate, mShareFeed: " + new Gson().toJson(mShareFeed));

        // The action bar feature has to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        HtcConfigurationHelper.setContentViewCustomized(this, R.layout.share_viewer_all_likes);

        initActionBar();

        // Init view
        initView();

        // The gateway is fetched after initView so the list, adapter and footer exist before the
        // first reply calls setupLoadingView.
        mCLSGateway = ServerApi.getCommentLikeGateway(this);

        // First page: mNextLikeKey is still null here.
        getLikeData();
        
        Log.d(TAG, "onCreate -");
    }

    private void initView() {
        /**********************************************
         * ListView
         **********************************************/
        mListView = (HtcListView) findViewById(R.id.list);

        // Without the list no adapter is made, so setupLoadingView later returns early and
        // notifyDataSetChanged does nothing.
        if (mListView == null) {
            Log.w(TAG, "initListView, mListView is null!");
            return;
        }

        mListView.setOnScrollListener(mOnScrollListener);
        // The adapter shows the same mLikes list that the pages are appended to.
        mAdapter = new ShareViewerAllLikesAdapter(this, mLikes,
                new AccountHelper(getApplicationContext()).getHTCAccountId());
        // The adapter gets the same cache manager whose callbacks update its rows.
        mAdapter.setCacheManagerReference(mCacheManager);
        mListView.setAdapter(mAdapter);

        // Starts precaching once the first layout is about to draw.
        addPreDrawHandle();

        /**********************************************
         * Footer View
         **********************************************/
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) {
            Log.w(TAG, "initListView, inflater is null!");
            return;
        }

        // Inflated but not attached; setupLoadingView adds or removes it as a footer.
        mLoadingView = inflater.inflate(R.layout.share_viewer_all_likes_footer, null);

        if (mLoadingView != null) {

            final HtcListItem1LineCenteredText loadingText = (HtcListItem1LineCenteredText) mLoadingView
                    .findViewById(R.id.loading_text);

            if (loadingText != null) {
                loadingText.setText(R.string.loading);

                // The spinner is placed inside the footer's text item; if setting it up throws,
                // the error is logged and the footer keeps only its text.
                final ProgressBar pb = new ProgressBar(ShareViewerAllLikesActivity.this, null,
                        R.attr.progressBarStyleSmall);

                if (pb != null) {

                    try {

                        pb.setIndeterminateDrawable(getResources().getDrawable(
                                R.drawable.loading_waiting_circle_in_gracy));
                        pb.setVisibility(View.VISIBLE);
                        pb.setIndeterminate(true);
                        loadingText.setView(pb);

                    } catch (Exception e1) {
                        LogHelper.logError(TAG, e1);
                    }
                }

            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mConfigHelper.onActivityResume();

        if (mCacheManager != null) {
            // Resumes the cache that onPause paused.
            mCacheManager.resume();
        }

    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();

        if (mCacheManager != null) {
            // Cache work stops while the activity is not in the foreground.
            mCacheManager.pause();
        }

    }

    private void initActionBar() {

        /*** Set ActionBar */
        ActionBarHelper.setActionBarTitle(ShareViewerAllLikesActivity.this,
                getString(R.string.share_viewer_all_likes), null);
        mActionBarExt = new ActionBarExt(ShareViewerAllLikesActivity.this, getActionBar());

        // The back key runs the normal back handling and then finishes the activity.
        ActionBarHelper.enableBackKey(ShareViewerAllLikesActivity.this, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*** Go back to previous level */
                onBackPressed();
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mCacheManager != null) {
            // Nulling the field after release makes the later null checks in the scroll and
            // pre-draw handlers skip the cache.
            mCacheManager.release();
            mCacheManager = null;
        }

    }

    /**
     * get like data
     */
    final void getLikeData() {

        /*** check flags */
        if (mCLSGateway == null) {
            // Either guard leaves mIsLoading unchanged and sends no request.
            Log.w(TAG, "getLikeData, mCLSGateway is null!");
            return;
        } else if (mShareFeed == null) {
            Log.w(TAG, "getLikeData, mShareFeed is null!");
            return;
        }

        Log.d(TAG, "getLikeData, mNextLikeKey: " + mNextLikeKey);

        // Show loading view
        showLoading(true);

        // Requests a page of 50 likes for mShareFeed, starting after mNextLikeKey.
        mCLSGateway.getLikes(new LikesListener() {

            @Override
            public void onComplete(List<LikeItem> likes, String next) {
                Log.d(TAG,
                        String.format("Likes.onComplete(%s)", (likes != null) ? likes.size() : "null") + ", next: "
                                + next);

                // Hide loading view
                showLoading(false);

                int cnt = (likes != null ? likes.size() : 0);
                // The server's next key replaces the old one even when it is null, and a null key
                // removes the footer whatever cnt is.
                mNextLikeKey = next;

                if (likes != null) {
                    // mLikes is the adapter's data, so pages accumulate in arrival order.
                    mLikes.addAll(likes);
                }

                Log.d(TAG, "onComplete, mLikes size: " + mLikes.size());

                // a full page means there may be more: show footer view
                if (cnt == 50) {
                    setupLoadingView(false);
                } else {
                    setupLoadingView(true);
                }

                // Also re-arms the pre-draw precache so rows added above the first visible
                // position are cached.
                notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String details) {
                Log.e(TAG, String.format("Likes.onError(%s)", details));
                // Hide loading view
                showLoading(false);
                // On error the footer is removed, so scrolling stops requesting pages while
                // mNextLikeKey keeps its last value.
                setupLoadingView(true);
            }

            @Override
            public void onServerMessage(int type, String msg) {
                if (mContext != null) {
                    // Types 4, 5 and 6 each open their own dialog; any other type is ignored and
                    // the loading state is not cleared here.
                    if (4 == type) {

                        /*** Show error dialog to notify the user which action is not allowed */
                        CommonUtils.showServerErrorDialog((Activity) mContext);

                    } else if (5 == type) { // Version

                        /*** Show error dialog to notify the user which action is not allowed */
                        CommonUtils.showVersionUpgradeDialog((Activity) mContext);

                    } else if (6 == type) {

                        /*** Show error dialog to notify the user which action is not allowed */
                        CommonUtils.showAccountBannedDialog((Activity) mContext);

                    }
                }
            }
        }, mShareFeed, 50, mNextLikeKey);
    }

    /**
     * Adds or removes the loading footer.
     * 
     * @param done true if no more likes are to be loaded
     */
    final void setupLoadingView(boolean done) {
        // Error checking
        if (mListView == null) {
            Log.w(TAG, "setupLoadingView, mListView is null!");
            return;
        } else if (mAdapter == null) {
            Log.w(TAG, "setupLoadingView, mAdapter is null!");
            return;
        }

        /* Apply footer view data */
        if (done || mNextLikeKey == null) {

            /**
             * Remove footer view
             */
            if (mLoadingView != null) {
                Log.d(TAG, "Remove footer view");
                mLoadingView.setVisibility(View.GONE);

                // Clearing mHasFooterView is what stops onScroll from scheduling further page
                // requests.
                mListView.removeFooterView(mLoadingView);
                mHasFooterView = false;
            }
        }
        else {

            /**
             * Add footer view
             */
            if (mLoadingView != null) {
                Log.d(TAG, "Add footer view");
                mLoadingView.setVisibility(View.VISIBLE);

                // mHasFooterView keeps the same view from being added as a footer twice across
                // consecutive full pages.
                if (!mHasFooterView) {
                    mListView.addFooterView(mLoadingView);
                }
                mHasFooterView = true;
            }
        }
    }

    /**
     * Notify UI to update (this MUST be called on application thread)
     * 
     * It also adds a pre-draw handle to restart precaching.
     */
    final void notifyDataSetChanged() {
        if (mAdapter != null) {
            // Needed after each append because the adapter reads mLikes directly.
            mAdapter.notifyDataSetChanged();
        }

        // for manage case
        // that there are some images added ahead of current getFirstVisiblePosition, and getFirstVisiblePosition moved
        // forward also.
        addPreDrawHandle();
    }

    private void addPreDrawHandle() {
        // The listener is a field set at construction, so this check only returns if it has been
        // nulled.
        if (null == mOnPreDrawListener) {
            return;
        }

        /*** Precache *** */
        if (null != mListView) {

            ViewTreeObserver vto = mListView.getViewTreeObserver();
            if (null != vto) {
                // Each call registers the listener again; onPreDraw removes it after one run.
                vto.addOnPreDrawListener(mOnPreDrawListener);
            }
        }
    }

    /**
     * Set by showLoading; onScroll reads it to avoid overlapping page requests.
     */
    boolean mIsLoading = false;

    /**
     * show loading
     * 
     * @param isLoading
     */
    final void showLoading(boolean isLoading) {
        mIsLoading = isLoading;

        // Mirrors mIsLoading in the action bar's loading indicator.
        if (mIsLoading) {
            ActionBarHelper.setLoadingViewVisibility(this, View.VISIBLE);
        }
        else {
            ActionBarHelper.setLoadingViewVisibility(this, View.GONE);
        }
    }

}
