/*
 * Shows a paged list of the accounts that liked one shared feed item, with a photo for each row
 * loaded through a media cache and each account's follow status passed to the adapter. onAttach
 * stores the activity and onCreate builds the cache, decodes the feed from the "shareFeed"
 * argument and requests the first page of 50; onCreateView inflates the list once and reuses it
 * after that. Each page that comes back is appended to mLikes, decides whether the footer loading
 * row stays, and then starts a followee fetch whose statuses go to the adapter. Reaching the
 * bottom while the footer is shown and nothing is loading schedules the next page through a
 * handler. Scroll and pre-draw events move the cache's precaching to the first visible row, and
 * bitmap callbacks write images into the visible rows.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.adapter.ShareViewerAllLikesAdapter;
import com.htc.zero.app.AppValues;
import com.htc.zero.cls.FollowItem;
import com.htc.zero.cls.LikeItem;
import com.htc.zero.gateway.CommentLikeGateway;
import com.htc.zero.gateway.LikesListener;
import com.htc.zero.gateway.FollowListListener;
import com.htc.zero.gateway.ServerApi;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.widget.NetworkMonitorBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareViewerAllLikesFragment extends NetworkMonitorBaseFragment {
    static final String TAG = "[" + AppValues.TAG + "][" + ShareViewerAllLikesFragment.class.getSimpleName() + "]";
    /**
     * Page size sent with each request; a page that comes back with exactly this many items is the
     * only case in which the footer can stay and more pages can load.
     */
    private static final int LOADING_SIZE = 50;
    /**
     * The adapter is built with this list, and pages are appended to it in place, so the adapter
     * needs only a notify call to show the new rows.
     */
    List<LikeItem> mLikes = new ArrayList();
    HtcListView mListView;
    ShareViewerAllLikesAdapter mAdapter;
    /**
     * Replaced by a new empty map on each loadFollowStatusMap call, then filled from followee
     * results keyed by account id.
     */
    Map<String, Integer> mAccountFollowStatusMap;
    MediaCacheManager<CacheFeedItem> mCacheManager = null;
    /**
     * First visible position from the last onScroll call, or -1 before any scroll; used as the
     * precache start when the scroll state changes.
     */
    int mStartIndex = -1;
    /**
     * Starts at -1, which no scroll state constant uses, so the first state change always reaches
     * the cache.
     */
    int mScrollState = -1;
    private CommentLikeGateway mCLSGateway = null;
    /**
     * Paging cursor from the last response; null before the first page and whenever the server
     * sends none, and a null cursor keeps the footer off.
     */
    String mNextLikeKey = null;
    private ShareFeed mShareFeed = null;
    /**
     * Set only through showLoading; while true, reaching the bottom does not schedule another
     * page.
     */
    boolean mIsLoading = false;
    private View mLoadingView = null;
    /**
     * Lets setupLoadingView avoid adding the footer twice, and lets onScroll load more only while
     * the footer is present.
     */
    boolean mHasFooterView = false;
    Activity mActivity = null;
    private String mMyAccountId;
    /**
     * Root view kept across onCreateView calls so that a recreated view keeps its list and scroll
     * position.
     */
    private View mView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate +");
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate and sets mActivity; if it is still null, no cache is built
        // and no data is requested.
        if (null == this.mActivity) {
            Log.d(TAG, "[onCreate] mAcitivity is null");
        } else {
            if (this.mCacheManager == null) {
                // The cache is built once per fragment instance; onDestroy releases it and sets it
                // back to null.
                this.mCacheManager = new MediaCacheManager(this.mActivity, null, null);
                this.mCacheManager.setMaxDecodeLevel(1);
                this.mCacheManager.addCacheSet(115);
                this.mCacheManager.setOnBitmapRetrieverListener(this.mBitmapRetrieverListener);
            }
            Bundle bundle = getArguments();
            if (null != bundle) {
                // The feed arrives as JSON under "shareFeed"; if it is missing or empty,
                // mShareFeed stays null and getLikeData returns without a request.
                String str = bundle.getString("shareFeed");
                if (!TextUtils.isEmpty(str)) {
                    this.mShareFeed = new Gson().fromJson(str, ShareFeed.class);
                } else {
                    Log.d(TAG, "[onCreate] shareFeedJsonString is null");
                }
            } else {
                Log.d(TAG, "[onCreate] bundle is null");
            }
            Log.d(TAG, "[onCreate] mShareFeed: " + new Gson().toJson(this.mShareFeed));
            this.mCLSGateway = ServerApi.getCommentLikeGateway(this.mActivity);
            // First page request, sent with a null cursor; the view may not be created yet when
            // the result arrives.
            getLikeData();
            Log.d(TAG, "onCreate -");
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView]");
        // Runs on every call, including when a cached view is reused, so the title and back key
        // are set each time.
        initActionBar();
        // A view can have only one parent, so the cached view is removed from its old container
        // first; adding it again otherwise throws IllegalStateException.
        if (this.mView != null) {
            ViewParent viewParent = this.mView.getParent();
            if ((viewParent != null) && ((viewParent instanceof ViewGroup))) {
                ((ViewGroup) viewParent).removeView(this.mView);
            }
            return this.mView;
        }
        // Any exception during inflation is logged and leaves mView null, so null is returned and
        // the next call tries again.
        try {
            this.mView = initView(inflater);
        } catch (Exception e) {
            Log.e(TAG, String.format("[%s]::%s", new Object[]{e.getClass().getSimpleName(), e.getMessage()}), e);
        }
        return this.mView;
    }

    private View initView(LayoutInflater inflater) {
        if (inflater == null) {
            Log.d(TAG, "[initView] inflater is null");
            return null;
        }

        if (mActivity == null) {
            Log.d(TAG, "[initView] mAcitivity is null");
            return null;
        } else {
            View layout = inflater.inflate(R.layout.zero_fragment_want_like_list, null);

            mListView = (HtcListView) layout.findViewById(R.id.wantlike_list);
            if (mListView != null) {
                mListView.setOnScrollListener(mOnScrollListener);
                // Must come before the adapter is built, because the adapter takes the account id;
                // the followee query later uses the same id.
                loadMyAccountId();
                mAdapter = new ShareViewerAllLikesAdapter(mActivity, mLikes,
                        mMyAccountId);

                mAdapter.setCacheManagerReference(mCacheManager);
                mListView.setAdapter(mAdapter);
                // The pre-draw listener removes itself after one draw, so it is added here and
                // again after each data change.
                addPreDrawHandle();
                // Inflated but not attached; setupLoadingView adds it as a footer once a full page
                // arrives with a cursor.
                mLoadingView = inflater.inflate(R.layout.zero_listitem_loading, null);
                if (mLoadingView != null) {
                    HtcListItem1LineCenteredText listItem = (HtcListItem1LineCenteredText) mLoadingView.findViewById(R.id.list_item_id);
                    if (listItem != null) {
                        listItem.setText(R.string.likes_loading);
                        // Spinner built in code and placed in the footer row; if the drawable
                        // fails to load, the error is logged and the row keeps only its text.
                        ProgressBar pg = new ProgressBar(mActivity, null, R.attr.progressBarStyleSmall);
                        if (pg != null) {
                            try {
                                pg.setIndeterminateDrawable(getResources().getDrawable(R.drawable.zero_progress_medium_holo));
                                pg.setVisibility(View.VISIBLE);
                                pg.setIndeterminate(true);
                                listItem.setView(pg);
                            } catch (Exception e) {
                                com.htc.zero.utils.LogHelper.logError(TAG, e);
                            }
                        }
                    }
                }
                return layout;
            } else {
                Log.w(TAG, "[initView] mListView is null!");
                return null;
            }
        }
    }

    public void onResume() {
        super.onResume();
        if (mCacheManager != null) {
            mCacheManager.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mCacheManager != null) {
            mCacheManager.pause();
        }
    }

    private void initActionBar() {
        ActionBarHelper.enableBackKey(mActivity, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back key acts only when the host is a ZeroMainActivity; any other
                        // host ignores the click.
                        if (mActivity != null && mActivity instanceof ZeroMainActivity) {
                            ((ZeroMainActivity) mActivity).onBackPressed();
                        }
                    }
                });
        String actionBarTitle = getString(R.string.all_likes_title);
        ActionBarHelper.setActionBarTitle(mActivity, actionBarTitle, null);
    }

    public void onDestroy() {
        super.onDestroy();
        if (mCacheManager != null) {
            mCacheManager.release();
            // Nulling the field makes later scroll, pre-draw and resume calls skip the cache.
            mCacheManager = null;
        }
    }

    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        // One-shot: the listener removes itself, then starts precaching from the first visible row
        // if the list has rows. Returning true lets the draw go ahead.
        public boolean onPreDraw() {
            if (mListView != null) {
                ViewTreeObserver vto = mListView.getViewTreeObserver();
                if (vto != null) {
                    vto.removeOnPreDrawListener(this);
                }
            }
            if ((mCacheManager != null) && (mListView != null) && (mListView.getCount() > 0)) {
                int position = mListView.getFirstVisiblePosition();
                mCacheManager.startPrecacheAt(position);
            }
            return true;
        }
    };

    /**
     * Posts made from onScroll arrive here as message 0 and load the next page, so a load runs
     * after a delay and not inside the scroll callback.
     */
    final Handler mGetNextLikeListHandler = new Handler() {
        public void handleMessage(Message msg) {
            getLikeData();
        }
    };

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: first visible 40, visible count 10 and total 50 give a bottom line of 50,
            // which equals the total, so the list is at its end.
            int bottomLine = firstVisibleItem + visibleItemCount;
            // Reached the end of the list: request the next page after a short delay
            if (bottomLine == totalItemCount) {
                // Any pending load is cancelled first, so repeated onScroll calls at the bottom
                // lead to one load 100 ms after the last of them.
                if (mGetNextLikeListHandler.hasMessages(0)) {
                    mGetNextLikeListHandler.removeMessages(0);
                }
                Log.d(TAG, "mOnScrollListener, onScroll, mHasFooterView: " + mHasFooterView + ", mIsLoading: " + mIsLoading);
                // Same as mHasFooterView && !mIsLoading: more pages are expected and no request is
                // running.
                if (!(!mHasFooterView || mIsLoading)) {
                    mGetNextLikeListHandler.sendEmptyMessageDelayed(0, 100);
                }
            }
            if (firstVisibleItem != mStartIndex) {
                mStartIndex = firstVisibleItem;
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Scroll state changes are passed on to the cache, and precaching restarts at the
            // position recorded by onScroll.
            if (scrollState != mScrollState) {
                MediaCacheManager<CacheFeedItem> mediaCacheManager = mCacheManager;
                if (mediaCacheManager != null) {
                    mediaCacheManager.setScrollState(scrollState);
                    mediaCacheManager.startPrecacheAt(mStartIndex);
                }
                mScrollState = scrollState;
            }
        }
    };

    /**
     * Both the gateway and the feed are needed. showLoading(true) sets mIsLoading before the
     * request, which blocks duplicate scroll loads until a callback clears it.
     */
    final void getLikeData() {
        if (this.mCLSGateway == null) {
            Log.w(TAG, "[getLikeData] mCLSGateway is null!");
            return;
        }
        if (this.mShareFeed == null) {
            Log.w(TAG, "[getLikeData] mShareFeed is null!");
            return;
        }
        Log.d(TAG, "[getLikeData] mNextLikeKey: " + mNextLikeKey);
        showLoading(true);
        this.mCLSGateway.getLikes(new LikesListener() {
            @Override
            public void onComplete(List<LikeItem> likes, String next) {
                Log.d(TAG, String.format("[onComplete] Likes.onComplete(%s)", new Object[]{likes != null ? Integer.valueOf(likes.size()) : "null"}) + ", next: " + next);
                // A result that arrives after the fragment has left its activity is dropped and
                // not appended. One that arrives while it is paused is kept.
                if (getActivity() == null) {
                    Log.d(TAG, "Likes onComplete: current fragment is not attached, return.");
                    return;
                }
                showLoading(false);
                int itemCount = likes != null ? likes.size() : 0;
                // The new cursor replaces the old one even when it is null, and a null cursor ends
                // paging.
                ShareViewerAllLikesFragment.this.mNextLikeKey = next;
                if (likes != null) {
                    ShareViewerAllLikesFragment.this.mLikes.addAll(likes);
                }
                Log.d(TAG, "[onComplete] mLikes size: " + mLikes.size());
                // Example: 50 items with a cursor keep or add the footer; 30 items, or 50 with a
                // null cursor, remove it.
                if (itemCount == LOADING_SIZE)
                    setupLoadingView(false);
                else {
                    setupLoadingView(true);
                }
                // Follow status is fetched again after each page. This calls showLoading(true)
                // once more, so mIsLoading stays true, and scroll loads stay blocked, until the
                // followee callback runs.
                loadFollowStatusMap();
                ShareViewerAllLikesFragment.this.notifyDataSetChanged();
            }

            @Override
            public void onError(int error, String msg) {
                Log.e(TAG, String.format("[onError] Likes.onError(%s)", new Object[]{msg}));
                // On failure the footer is removed, so scrolling no longer asks for pages;
                // mNextLikeKey keeps its old value.
                showLoading(false);
                setupLoadingView(true);
            }

            @Override
            public void onServerMessage(int flag, String msg) {
                if (mActivity != null) {
                    // Flags 4, 5 and 6 each open a different dialog; any other flag only stops
                    // loading and removes the footer.
                    if (4 == flag)
                        CommonUtils.showServerErrorDialog(mActivity);
                    else if (5 == flag)
                        CommonUtils.showVersionUpgradeDialog(mActivity);
                    else if (6 == flag)
                        CommonUtils.showAccountBannedDialog(mActivity);
                }

                showLoading(false);
                setupLoadingView(true);
            }
        }, this.mShareFeed, LOADING_SIZE, this.mNextLikeKey);
    }

    /**
     * isDestroy true, or a null cursor, removes the footer; otherwise it is shown and added at
     * most once.
     */
    final void setupLoadingView(boolean isDestroy) {
        if (mListView == null) {
            Log.w(TAG, "setupLoadingView, mListView is null!");
        } else if (mAdapter == null) {
            Log.w(TAG, "setupLoadingView, mAdapter is null!");
        } else {
            if ((isDestroy) || (mNextLikeKey == null)) {
                if (mLoadingView != null) {
                    Log.d(TAG, "Remove footer view");
                    mLoadingView.setVisibility(View.GONE);
                    mListView.removeFooterView(mLoadingView);
                    mHasFooterView = false;
                }
            } else if (mLoadingView != null) {
                Log.d(TAG, "Add footer view");
                mLoadingView.setVisibility(View.VISIBLE);
                if (!mHasFooterView)
                    mListView.addFooterView(mLoadingView);
                mHasFooterView = true;
            }
        }
    }

    final void notifyDataSetChanged() {
        if (this.mAdapter != null) {
            this.mAdapter.notifyDataSetChanged();
        }
        // Adds the pre-draw listener again, so the next draw restarts precaching at the current
        // first visible row.
        addPreDrawHandle();
    }

    private com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener mBitmapRetrieverListener = new com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener() {
        // A released bitmap in a visible row is replaced with the lock placeholder. Example: with
        // first visible 10, index 12 and no headers, child index 0 + (12 - 10) = 2 is updated.
        public void onBitmapReleased(int index, int errno) {
            Log.i(TAG, "onBitmapReleased: index: " + index + ", " + "quality = " + errno);
            if ((mListView != null) && (mAdapter != null)) {
                int firstVisibilePosition = mListView.getFirstVisiblePosition();
                int lastVisibilePosition = mListView.getLastVisiblePosition();
                if ((index >= firstVisibilePosition) && (index <= lastVisibilePosition)) {
                    int headerChildCount = mListView.getHeaderViewsCount();
                    // A negative header count is treated as 0 so that it cannot shift the child
                    // index.
                    if (headerChildCount < 0) {
                        headerChildCount = 0;
                    }
                    int viewIndex = headerChildCount
                            + (index - firstVisibilePosition);
                    View convertView = mListView.getChildAt(viewIndex);
                    ImageView imageView = mAdapter.findPhotoById(convertView);
                    GalleryBitmapDrawableHelper.setResourceToImageView(
                            imageView, R.drawable.zero_priv_feed_lock_image, null);
                }
            }
        }

        public void onBitmapUpdate(final int index,
                                   final GalleryBitmapDrawable drawable, int errno, int quality, final int fileReady) {
            Log.d(TAG, "onBitmapUpdate: index: " + index);
            // A null or corrupt drawable is ignored, and the row keeps whatever image it already
            // had.
            if ((null == drawable) || (drawable.isCorrupt())) {
                Log.w(TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + drawable);
            } else {
                if (mListView != null) {
                    final int firstVisibilePosition = mListView.getFirstVisiblePosition();
                    // Rows above the first visible position are skipped, because their child index
                    // would be negative.
                    if (index < firstVisibilePosition) {
                        Log.d(TAG, "onBitmapUpdate: firstVisibilePosition: "
                                + firstVisibilePosition);
                    } else {
                        int headerChildCount = mListView.getHeaderViewsCount();
                        if (headerChildCount < 0) {
                            headerChildCount = 0;
                        }
                        int viewIndex = headerChildCount + (index - firstVisibilePosition);
                        View convertView = mListView.getChildAt(viewIndex);
                        if (mAdapter != null) {
                            ImageView imageView = mAdapter.findPhotoById(convertView);
                            GalleryBitmapDrawableHelper.setDrawableToImageView(imageView, drawable, ImageView.ScaleType.CENTER_CROP);
                        }
                    }
                }
            }
        }
    };

    /**
     * With no activity it returns before changing mIsLoading, so the flag keeps its previous
     * value.
     */
    final void showLoading(boolean isLoading) {
        if (mActivity == null) {
            Log.w(TAG, "[showLoading] mActivity is null!");
            return;
        }

        mIsLoading = isLoading;
        if (mIsLoading)
            ActionBarHelper.setLoadingViewVisibility(mActivity, View.VISIBLE);
        else
            ActionBarHelper.setLoadingViewVisibility(mActivity, View.GONE);
    }

    final void loadFollowStatusMap() {
        // The map is replaced before the early returns, so a null feed or activity leaves the
        // adapter's existing map in place and a new empty one here.
        mAccountFollowStatusMap = new HashMap<String, Integer>();
        if (mShareFeed == null)
            return;

        if (mActivity == null) {
            Log.w(TAG, "loadFollowStatusMap, mActivity == null");
            return;
        }

        showLoading(true);

        // The status values 0 and 1 are sent with mMyAccountId as the followee query filter.
        List<Integer> list = new ArrayList<Integer>();
        list.add(0);
        list.add(1);

        Log.d(TAG, "loadFollowStatusMap");
        ServerApi.getInstance(mActivity.getApplicationContext()).getFollowees(new FollowListListener() {
            @Override
            public void onComplete(List<FollowItem> items, final boolean hasNext, String next) {
                if (getActivity() == null) {
                    Log.d(TAG, "getFollowGateway onComplete: current fragment is not attached, return.");
                    return;
                }
                showLoading(false);
                // Each followee's status is stored under its id, and a later entry with the same
                // id overwrites an earlier one.
                for (FollowItem item : items) {
                    mAccountFollowStatusMap.put(item.getId(), item.getStatus());
                }

                // The adapter gets the full likes list and the new status map together, and is
                // then notified.
                mAdapter.setLikesData(mLikes);
                mAdapter.setFollowStatus(mAccountFollowStatusMap);
                notifyDataSetChanged();
            }

            @Override
            public void onError(String errMsg) {
                showLoading(false);
                // A followee failure also removes the footer, which ends scroll paging just as a
                // likes failure does.
                setupLoadingView(true);
            }

            @Override
            public void onServerMessage(int code, String description) {
                if (mActivity != null) {
                    if (4 == code)
                        CommonUtils.showServerErrorDialog(mActivity);
                    else if (5 == code)
                        CommonUtils.showVersionUpgradeDialog(mActivity);
                    else if (6 == code)
                        CommonUtils.showAccountBannedDialog(mActivity);
                }
                showLoading(false);
                setupLoadingView(true);
            }
        }, mMyAccountId, list, null);
    }

    private void loadMyAccountId() {
        if (mActivity == null) {
            Log.w(TAG, "loadMyAccountId, mActivity == null");
            return;
        }
        AccountHelper helper = new AccountHelper(mActivity.getApplicationContext());
        mMyAccountId = helper.getHTCAccountId();
        // An empty id is only logged; the adapter and the followee query still receive it.
        if (mMyAccountId.isEmpty())
            Log.e(TAG, "can not get my account id");
    }

    /**
     * The listener is added on each call and removes itself on its first pre-draw, so each data
     * change leads to one precache pass.
     */
    private void addPreDrawHandle() {
        if ((mOnPreDrawListener != null) && (mListView != null)) {
            ViewTreeObserver vto = mListView.getViewTreeObserver();
            if (vto != null)
                vto.addOnPreDrawListener(mOnPreDrawListener);
        }
    }
}
