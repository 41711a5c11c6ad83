/*
 * Shows a scrolling list of feed items: a subclass supplies mFeedManager, whose results come back
 * through the FeedManagerListener methods, and ShareListAdapter draws rows from mList with images
 * from a MediaCacheManager and inline video driven by ZoePlayerHelper. onCreate builds the cache
 * and player, onCreateView inflates the list, and setup wires scrolling and starts the first load.
 * Scrolling to the last row pages in more through fetchNextFeeds, gated by loadingFeeds and
 * mHasNextFeedKey. onDestroy releases the player, cache and feed manager and nulls them, so later
 * callbacks skip them.
 */
package com.htc.zero.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.adapter.ShareListAdapter;
import com.htc.zero.app.AppValues;
import com.htc.zero.cls.CommentItem;
import com.htc.zero.cls.CountData;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FeedManager;
import com.htc.zero.utils.FeedManagerListener;
import com.htc.zero.utils.settings.ZeroSettings;
import com.htc.zero.videomanager.ZoePlayerHelper;

import java.util.HashMap;
import java.util.List;

/**
 * Base of the feed pages (my feed, discover, profile videos, cast): a list of ShareItemViews filled by
 * a FeedManager, with cached thumbnails, inline video preview and paging at the end of the list.
 */
public class GenericFeedBaseFragment extends FeedBaseFragment implements FeedManagerListener {

    static final String TAG = String.format("[%s][%s]", AppValues.TAG, GenericFeedBaseFragment.class.getSimpleName());

    public Activity mActivity = null;
    public ShareListAdapter mAdapter = null;
    public FeedManager mFeedManager = null;
    protected HtcEmptyView mEmptyView = null;
    protected View mLoadingView = null;
    protected MediaCacheManager<CacheFeedItem> mCacheManager = null;
    protected ZoePlayerHelper mZoePlayerHelper = null;
    protected Handler mHandler = null;
    protected ActionBarContainer mAbCotainer = null;
    protected ZeroSettings mPrefHelper = null;
    /**
     * Never set true here; until overriding code sets it from a feed result, fetchNextFeeds sends
     * nothing.
     */
    protected boolean mHasNextFeedKey = false;
    /**
     * Set by each fetch and cleared in this class only by onFeedListError, so code handling
     * onFeedListReady must clear it or paging stays blocked.
     */
    protected boolean loadingFeeds = false;
    protected boolean mHasFooterView = false;
    /**
     * First visible row from the latest onScroll; precaching starts at eight times it, so row 5
     * gives position 40.
     */
    int mStartIndex = 0;
    /**
     * Starts at -1, which no real scroll state equals, so the first state change always reaches
     * the cache manager.
     */
    int mScrollState = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity;
        mPrefHelper = ZeroSettings.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Restores a list saved under this key only when none is held, so a list kept in the
        // instance is not replaced.
        if (savedInstanceState != null && mList == null) {
            mList = (List<FeedItem>) savedInstanceState.getSerializable("collaborate_event");
        }
        // Posting feed play start (12000) and finish (12001) redraw the rows.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message, whatever its code, redraws the rows and restarts precaching.
                notifyDataSetChanged();
            }
        };
        // Created here, before onCreateView, so that setup can hand it to the adapter.
        mCacheManager = new MediaCacheManager<CacheFeedItem>(mActivity, new FeedBitmapUpdateListener(this), null, false);
        // The adapter's rows ask for cover (110), video link (111) and avatar (112) sets.
        mCacheManager.addCacheSet(110);
        mCacheManager.addCacheSet(111);
        mCacheManager.addCacheSet(112);
        mCacheManager.setVideoDownloadListener(new FeedVideoDownloadListener(this));
        // The player is initialized here because onResume, onPause, scrolling and onDestroy all
        // call into it.
        mZoePlayerHelper = new ZoePlayerHelper(new FeedZoePlayerCallback(this), new FeedPlaybackListener(this), mActivity);
        mZoePlayerHelper.initZoePlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before setup, which uses the list view and adapter it creates.
        View frame = initView(inflater);
        setup(frame);
        return frame;
    }

    /**
     * Inflates the list, the empty view (not yet attached: subclasses place it) and the "more" footer.
     */
    protected View initView(LayoutInflater inflater) {
        // Inflated without a parent; onCreateView returns it and the framework attaches it.
        View frame = inflater.inflate(R.layout.generic_feed_list, null);
        mListView = (HtcListView) frame.findViewById(R.id.feed_list);
        mEmptyView = new HtcEmptyView(mActivity);
        mLoadingView = inflater.inflate(R.layout.htc_zero_loading_item_layout, null);
        // mList may still be null here; setup either hands the adapter a restored list or starts a
        // load.
        mAdapter = new ShareListAdapter(mActivity, mList, null);
        mListView.setAdapter(mAdapter);
        return frame;
    }

    /**
     * Binds the adapter to the caches and starts the first load when no list is held yet.
     */
    protected void setup(View frame) {
        mAdapter.setCacheManagerReference(mCacheManager);
        mAdapter.setUIUpdateListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The cache manager hears only real state changes, and each change restarts
                // precaching at the current position.
                if (scrollState != mScrollState && mCacheManager != null) {
                    mCacheManager.setScrollState(scrollState);
                    mCacheManager.startPrecacheAt(8 * mStartIndex);
                }
                mScrollState = scrollState;
                if (mZoePlayerHelper != null) {
                    mZoePlayerHelper.onScrollStateChanged(scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stored for the precache position used in onScrollStateChanged and
                // notifyDataSetChanged.
                mStartIndex = firstVisibleItem;
                if (mZoePlayerHelper != null) {
                    mZoePlayerHelper.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Reaching the last row asks for the next page, one request at a time.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Example: 25 rows with rows 15 to 24 visible gives 15 + 10 >= 25, so a page
                    // is asked for; the totalItemCount check keeps an empty list from asking.
                    fetchNextFeeds();
                }
            }
        });
        // A null list means nothing was restored, so the loading indicator shows and the cached
        // list, when allowed, is requested before the fresh head page.
        if (mList == null) {
            ActionBarHelper.setLoadingViewVisibility(mActivity, View.VISIBLE);
            if (canGetCachedFeedList() && mFeedManager != null) {
                mFeedManager.getCachedFeedList();
            }
            fetchHeadFeeds();
        } else {
            // A restored list is shown as it is, without fetching.
            mAdapter.setFeedItemList(mList);
        }
    }

    protected boolean canGetCachedFeedList() {
        // Subclasses can return false to skip the cached list and wait for fresh results only.
        return true;
    }

    /**
     * Returns true when a request for the newest page was sent.
     */
    protected boolean fetchHeadFeeds() {
        // mFeedManager is set only by subclasses; without it nothing is requested and false tells
        // pullDownRefreshFeed not to show the indicator.
        if (mFeedManager == null) {
            Log.w(TAG, "fetchHeadFeeds, mFeedManager == null");
            return false;
        }
        // Head fetches ignore loadingFeeds, so a refresh goes out even while a page is loading.
        loadingFeeds = true;
        mFeedManager.getHeadFeedList();
        return true;
    }

    protected boolean fetchNextFeeds() {
        // A next page is requested only with a manager, no request pending and a next key from the
        // last result.
        if (mFeedManager == null || loadingFeeds || !mHasNextFeedKey) {
            return false;
        }
        loadingFeeds = true;
        mFeedManager.getNextFeedList();
        return true;
    }

    protected void setupEmptyView() {
        if (mListView != null && mEmptyView != null) {
            // The empty view is attached only here, so an empty list shows nothing until an error
            // calls this.
            mListView.setEmptyView(mEmptyView);
        }
    }

    /**
     * Shows or hides the loading footer that stands for the next page.
     */
    protected void showMoreItem(boolean show) {
        if (mListView == null || mLoadingView == null) {
            Log.d(TAG, "showMoreItem, no list or loading view");
            return;
        }
        if (show) {
            // The footer is added only when the list has no footer at all, so repeated calls do
            // not stack copies.
            if (mListView.getFooterViewsCount() <= 0) {
                mListView.addFooterView(mLoadingView);
            }
        } else {
            mListView.removeFooterView(mLoadingView);
        }
        mHasFooterView = show;
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mCacheManager != null) {
            mCacheManager.startPrecacheAt(8 * mStartIndex);
        }
    }

    protected void pullDownToBoundary() {
        Log.d(TAG, "pullDownToBoundary");
    }

    /**
     * A finished pull reloads the newest page.
     */
    protected void pullDownRefreshFeed() {
        // The loading indicator shows only when a request was actually sent.
        if (fetchHeadFeeds()) {
            ActionBarHelper.setLoadingViewVisibility(mActivity, View.VISIBLE);
        }
        // A limit of 0 resets the tilt to 0 degrees.
        setContainerRotation(0, 0);
    }

    protected void cancelPullDown() {
        setContainerRotation(0, 0);
    }

    /**
     * Tilts the action bar container with the pull distance, gap out of limit.
     */
    protected void setContainerRotation(int gap, int limit) {
        if (mAbCotainer != null) {
            // Rotation is 90 degrees times the clamped share of the limit: gap 60 of 120 gives 45,
            // gap 200 of 120 stays at 90, and a limit of 0 or less gives 0.
            mAbCotainer.setRotationX(limit > 0 ? 90f * Math.min(gap, limit) / limit : 0f);
        }
    }

    @Override
    public MediaCacheManager<CacheFeedItem> getMediaCacheManager() {
        return mCacheManager;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cache and player resume only while isForeground holds, whereas onPause stops them in any
        // state.
        if (mCacheManager != null && isForeground()) {
            mCacheManager.resume();
        }
        if (mZoePlayerHelper != null && isForeground()) {
            mZoePlayerHelper.onFragmentResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player pauses before the cache stops loading.
        if (mZoePlayerHelper != null) {
            mZoePlayerHelper.onFragmentPause();
        }
        if (mCacheManager != null) {
            mCacheManager.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Each object is released and nulled before super.onDestroy, so a callback arriving later
        // finds null and skips it.
        if (mZoePlayerHelper != null) {
            mZoePlayerHelper.deinitZoePlayer();
            mZoePlayerHelper = null;
        }
        if (mCacheManager != null) {
            mCacheManager.release();
            mCacheManager = null;
        }
        if (mFeedManager != null) {
            mFeedManager.release();
            mFeedManager = null;
        }
        super.onDestroy();
    }

    // FeedManager callbacks: subclasses take the list; the rest updates the rows here.

    @Override
    public void onFeedListReady(List<FeedItem> feedList, boolean hasNextFeedKey, boolean isCache) {
        // Only logs here; loadingFeeds and mHasNextFeedKey are left for overriding code to update.
        Log.d(TAG, "onFeedListReady, size " + (feedList != null ? feedList.size() : 0) + ", cache " + isCache);
    }

    @Override
    public void onFeedListError(String message) {
        Log.w(TAG, "onFeedListError, " + message);
        // Clearing the flag lets scrolling or a pull request again after a failed load.
        loadingFeeds = false;
        ActionBarHelper.setLoadingViewVisibility(mActivity, View.GONE);
        setupEmptyView();
        showMoreItem(false);
    }

    @Override
    public void onCommentLikeReady(HashMap<String, CountData> countMap, boolean isDone) {
        if (mAdapter != null) {
            mAdapter.onAllCountsUpdate(countMap);
        }
    }

    @Override
    public void onCommentListMapReady(HashMap<String, List<CommentItem>> commentMap, HashMap<String, String> nextKeyMap,
            boolean isDone) {
        // The comment maps are not read here; the rows are only redrawn.
        notifyDataSetChanged();
    }

    @Override
    public void onAllLikeStateReady(HashMap<String, Boolean> likeMap, boolean isDone) {
        if (mAdapter != null) {
            mAdapter.onLikesStatusUpdate(likeMap);
        }
    }

    @Override
    public void onFeedStateChanged(int feedID, int state) {
    }

    @Override
    public void onNewFeedCreate(FeedItem item) {
    }

    @Override
    public void onFeedCreateComplete(int feedID, FeedItem item) {
    }

    @Override
    public void onFeedError(int feedID, int state, int errorTitle, int errorMessage) {
    }

    @Override
    public void onFeedDeleteAction(String shareID, int feedID, FeedItem item) {
        if (mAdapter != null) {
            // Rows are matched by the server share id; feedID and item are not used.
            mAdapter.removeFeedItemByServerFeedId(shareID);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onServerMessage(int code, String message) {
        // The loading indicator hides for every code; only 4, 5 and 6 also open a dialog, and only
        // when an activity is attached.
        ActionBarHelper.setLoadingViewVisibility(mActivity, View.GONE);
        if (mActivity != null) {
            if (4 == code) {
                CommonUtils.showServerErrorDialog(mActivity);
            } else if (5 == code) {
                CommonUtils.showVersionUpgradeDialog(mActivity);
            } else if (6 == code) {
                CommonUtils.showAccountBannedDialog(mActivity);
            }
        }
    }
}
