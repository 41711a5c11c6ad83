/*
 * Shows the accounts that a profile follows, as a list page nested inside a ProfileFragment that
 * owns the data, the paging key and the shared loading view. onAttach must run before onCreate,
 * because onCreate registers two list-change listeners on that parent. When the parent reports a
 * change, setupFollowee rebuilds mFolloweeList from the parent's FollowItem list and
 * setupFolloweeView shows either the adapter or an empty-state message. Scrolling to the bottom
 * posts a delayed handler message that asks the parent for the next page. Avatars come from a
 * MediaCacheManager that pulls items through CacheDataProvider and pushes decoded bitmaps back
 * into visible rows. Row action buttons start follow, unfollow or cancel tasks whose results are
 * reported to the parent.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.zero.R;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.app.AppValues;
import com.htc.zero.cls.FollowItem;
import com.htc.zero.fragment.helper.FragmentHelper;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheList;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.utils.OnFollowTaskCompleteListener;
import com.htc.zero.widget.PageItemBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ProfileFollowingFragment extends PageItemBaseFragment {
    /**
     * Log tag that combines the app-wide tag with this class's simple name.
     */
    final static String TAG = "[" + AppValues.TAG + "][" + ProfileFollowingFragment.class.getSimpleName() + "]";

    /**
     * Set to true by fetchNextList and set back to false by either list-change listener, so
     * onScroll queues no further page request while one is in flight.
     */
    boolean loadingFollowee = false;
    /**
     * Records the last value passed to showMoreItem; within this class it is only written to the
     * log.
     */
    private boolean mHasFooterView = false;
    Activity mActivity;
    /**
     * The parent profile page, set in onAttach; every data read, paging call and follow-state
     * update goes through it.
     */
    ProfileFragment mFragment;
    /**
     * Created once in onCreate, then released and set to null in onDestroy, so every later use is
     * guarded by a null check.
     */
    MediaCacheManager<CacheFeedItem> mCacheManager = null;

    /**
     * Rebuilt by each setupFollowee call; null means the parent had no list at all, which is kept
     * distinct from an empty list. The adapter reads this field directly.
     */
    ArrayList<Followee> mFolloweeList;
    private FolloweeAdapter mAdapter;
    HtcListView mFolloweeView;

    Drawable mAddIcon;
    Drawable mCheckIcon;
    /**
     * Last first-visible position seen by onScroll, used as the precache start when the scroll
     * state changes; it stays -1 until the first onScroll call.
     */
    int mStartIndex = -1;
    /**
     * Starts at -1, which is not a scroll-state constant, so the first scroll-state callback is
     * always forwarded to the cache manager.
     */
    int mScrollState = -1;
    Drawable mDefaultDrawable = null;

    /**
     * Root view, kept across view recreation so that onCreateView can hand back the same tree.
     */
    private View mView = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The fragment must be nested in a ProfileFragment, or this cast fails; onCreate relies on
        // mFragment already being set.
        mFragment = (ProfileFragment)getParentFragment();
    }

    @Override
    public MediaCacheManager<CacheFeedItem> getMediaCacheManager() {
        return mCacheManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mCheckIcon = getResources().getDrawable(R.drawable.icon_followed);
        mAddIcon = getResources().getDrawable(R.drawable.icon_follow);
        mDefaultDrawable = getResources().getDrawable(R.drawable.default_picture);
        // Both listeners send the parent's list reloads back into this fragment, which rebuilds
        // the list and its view.
        mFragment.setOnFolloweeListChangedListener(new OnFolloweeListChangedListener());
        mFragment.setOnFolloweeListChagnedByFollowerListener(new OnFolloweeListChagnedByFollowerListener());
        // The null check keeps an existing cache manager; the set id 115 must match the value that
        // CacheDataProvider.getCacheSetID returns.
        if (mCacheManager == null) {
            mCacheManager = new MediaCacheManager<CacheFeedItem>(getActivity(), null, null);
            mCacheManager.setMaxDecodeLevel(1);
            mCacheManager.addCacheSet(115);
            mCacheManager.setOnBitmapRetrieverListener(mBitmapRetrieverListener);
            // The cache starts paused; onResume resumes it only while isForeground() is true, and
            // onPause pauses it again.
            mCacheManager.pause();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if (mCacheManager != null && isForeground()) {
            mCacheManager.resume();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if (mCacheManager != null) {
            mCacheManager.pause();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        if (mCacheManager != null) {
            // Clearing the field makes the scroll, pre-draw and adapter code skip cache work after
            // release.
            mCacheManager.release();
            mCacheManager = null;
        }
        // Dropping the cached root makes any later onCreateView inflate a fresh tree.
        mView = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Reuse path: a view can have only one parent, so the cached root is detached from its old
        // container before it is returned. The setup steps are skipped, so the list keeps its
        // current content.
        if (mView != null) {
            ViewParent parent = mView.getParent();
            if (parent != null && parent instanceof ViewGroup)
                ((ViewGroup)parent).removeView(mView);
            return mView;
        }

        // At this point mView is still null, so null is returned and no view is built.
        if (mActivity == null) {
            Log.w(TAG, "onCreateView, mActivity == null");
            return mView;
        }

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        mView = LayoutInflater.from(mActivity).inflate(R.layout.profile_items_list, container, false);

        mFolloweeView = (HtcListView)mView.findViewById(R.id.items_list);
        // The parent's touch listener is shared with the list, and the scroll listener drives both
        // paging and precaching.
        mFolloweeView.setOnTouchListener(mFragment.mDrawerPageListener);
        mFolloweeView.setOnScrollListener(mOnScrollListener);
        // setupFollowee must run first, because setupFolloweeView reads the mFolloweeList that it
        // fills.
        setupFollowee();
        setupFolloweeView();
        return mView;
    }

    final void setupFollowee() {
        mFolloweeList = getFollowee();
        // A "more" footer is shown only while the parent holds a non-empty key for the next page.
        showMoreItem(!TextUtils.isEmpty(mFragment.mNextFolloweeKey));
    }

    /**
     * Adds or removes the parent's shared loading view as the list footer. Both null checks return
     * early, before mHasFooterView is updated.
     */
    private void showMoreItem(boolean show) {
        Log.d(TAG, "showMoreItem, show: " + show);
        if (mFragment.mLoadingView == null) {
            Log.d(TAG, "showMoreItem, mLoadingView is null");
            return;
        }
        if (mFolloweeView == null) {
            Log.d(TAG, "showMoreItem, mFollowersView is null");
            return;
        }

        // This counts every footer, not just the loading view, so any footer that is already
        // present blocks a second add.
        int count = mFolloweeView.getFooterViewsCount();
        Log.d(TAG, "showMoreItem, mHasFooterView: " + mHasFooterView + ", footer views count: " + count);

        if (show) {
            if (count <= 0) {
                mFolloweeView.addFooterView(mFragment.mLoadingView);
            }
        } else {
            // Removal runs even when no footer was added; any exception it throws is logged and
            // ignored.
            try {
                mFolloweeView.removeFooterView(mFragment.mLoadingView);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        mHasFooterView = show;
    }

    final void setupFolloweeView() {
        // Picks one of four outcomes. A null list or an empty list shows the empty-following
        // message, worded for the user's own profile or someone else's. A list without access
        // rights shows the no-access message. Any other list is bound to the adapter.
        if (mFolloweeList == null) {
            if (mFragment.isMyProfile()) {
                setEmptyViewMessage(R.string.person_empty_following);
            } else {
                setEmptyViewMessage(R.string.person_empty_following_others);
            }
        } else {
            if (mFragment.getHasTargetAccountFolloweeListAccessRight()) {
                if (mFolloweeList.isEmpty()) {
                    if (mFragment.isMyProfile()) {
                        setEmptyViewMessage(R.string.person_empty_following);
                    } else {
                        setEmptyViewMessage(R.string.person_empty_following_others);
                    }
                } else {
                    // The adapter is created only once; later refreshes go through its overridden
                    // notifyDataSetChanged, which also resets the cache index table.
                    if ( mAdapter == null ){
                        mAdapter = new FolloweeAdapter();
                        mFolloweeView.setAdapter(mAdapter);
                    }else{
                        mAdapter.notifyDataSetChanged();
                    }

                    // Starts precaching from the first visible row on the next draw, once the list
                    // has laid out its children.
                    addPreDrawHandle();
                }
            } else {
                setEmptyViewMessage(R.string.error_no_right_access_others_following_list);
            }
        }
    }

    private void setEmptyViewMessage(int msgId) {
        ViewGroup parent = (ViewGroup)mFolloweeView.getParent();

        // Remove an empty view added earlier before adding a new one
        if (parent.getChildCount() > 1 && parent.getChildAt(parent.getChildCount() - 1) instanceof HtcEmptyView) {
            // The child-count test keeps the list itself from being removed when it is the only
            // child. Clearing the list's empty-view reference lets the check below build a
            // replacement carrying the new message.
            parent.removeViewAt(parent.getChildCount() - 1);
            mFolloweeView.setEmptyView(null);
        }

        // A new empty view is built only when none is attached; the block above has just cleared
        // any previous one.
        if (mFolloweeView != null && mFolloweeView.getEmptyView() == null) {
            HtcEmptyView emptyView = new HtcEmptyView(mActivity);

            emptyView.setText(msgId);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The bottom margin is 0.5625 of the screen width; for a width of 1080 pixels that is
            // 607.5, which the cast truncates to 607.
            float offset = dm.widthPixels * 0.5625F;
            params.setMargins(0, 0, 0, (int)offset);
            emptyView.setLayoutParams(params);
            emptyView.setOnTouchListener(mFragment.mDrawerListener);
            emptyView.setBackgroundColor(com.htc.zero.utils.ThemeColorUtils.getThemeColor(mActivity, 23));
            parent.addView(emptyView);

            // The find-friends button is added before the view is registered as the list's empty
            // view.
            setupShareFirstVideoBtn(emptyView);
            mFolloweeView.setEmptyView(emptyView);
        }
    }

    /**
     * On the user's own profile only, adds a full-width button to the empty view that opens the
     * find-friends guide.
     */
    private void setupShareFirstVideoBtn(HtcEmptyView emptyView) {
        if (mFragment == null) {
            Log.d(TAG, "fragment is invalid.");
            return;
        }

        if (emptyView == null) {
            Log.d(TAG, "Empty view is invalid.");
            return;
        }

        if (mFragment.isMyProfile()) {
            RelativeLayout.LayoutParams butArgs = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            HtcRimButton findFriendsButton = new HtcRimButton(getActivity());
            findFriendsButton.setText(R.string.edu_button);
            findFriendsButton.setVisibility(View.VISIBLE);
            findFriendsButton.setLayoutParams(butArgs);
            findFriendsButton.setOnClickListener(mFollowFriendsButtonClickListener);
            RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // addView with refreshParams replaces the params set on the button a few lines
            // earlier; both are full width with wrapped height.
            emptyView.addView(findFriendsButton, refreshParams);
        }
    }

    private View.OnClickListener mFollowFriendsButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            // Navigation happens only when the host is a ZeroMainActivity that supplies a
            // FragmentHelper; otherwise the click does nothing.
            if (activity instanceof ZeroMainActivity) {
                FragmentHelper zeroActivityHelper = ((ZeroMainActivity)activity)
                        .getFragmentHelper();
                if (zeroActivityHelper != null) {
                    zeroActivityHelper.startFragment(
                            FragmentHelper.FragmentTag.FindFriendsGuide, null,
                            true);
                }
            }
        }
    };

    private ArrayList<Followee> getFollowee() {
        // Converts the parent's FollowItem list into Followee rows and keeps the original order. A
        // null source gives null rather than an empty list.
        List<FollowItem> followees = mFragment.getTargetAccountFolloweeList();

        if (followees == null) {
            return null;
        }

        ArrayList<Followee> list = new ArrayList<Followee>();

        for (FollowItem followee : followees) {
            // The user's own follow status for each id chooses the row state: 0 gives Requested, 1
            // gives Following, and any other value gives You for the user's own entry or
            // Unfollowing for anyone else.
            switch (mFragment.getMyAccountFollowStatus(followee.getId())) {
            case 0:
                list.add(new Followee(followee, Followee.FollowStatus.Requested));
                break;
            case 1:
                list.add(new Followee(followee, Followee.FollowStatus.Following));
                break;
            default:
                // isMe is checked only in the default branch, so an entry whose status is 0 or 1
                // is never marked You.
                if (followee.isMe()) {
                    list.add(new Followee(followee, Followee.FollowStatus.You));
                } else {
                    list.add(new Followee(followee, Followee.FollowStatus.Unfollowing));
                }
                break;
            }
        }

        return list;
    }

    /**
     * Returns the ImageView with the item_cover id in a row, or null when the row is null or that
     * view is missing or not an ImageView.
     */
    final ImageView findPhotoView(View cell) {
        if (null == cell) {
            return null;
        }
        View view = cell.findViewById(R.id.item_cover);
        return (view instanceof ImageView) ? (ImageView)view : null;
    }

    /**
     * Runs when the parent reports a reloaded following list. It clears the paging flag, rebuilds
     * the rows and hides the action-bar loading indicator 100 ms later.
     */
    private class OnFolloweeListChangedListener implements FolloweeListChangedListener {

        @Override
        public void onChanged() {
            loadingFollowee = false;
            setupFollowee();
            setupFolloweeView();
            mGetNextFolloweeListHandler.sendEmptyMessageDelayed(MSG_SET_LOADING_VIEW_GONE
                    , 100);
        }

    }

    /**
     * Same handling as OnFolloweeListChangedListener, registered for list changes the parent
     * reports through its follower path.
     */
    private class OnFolloweeListChagnedByFollowerListener implements FolloweeListChangedByFollowerListener {

        @Override
        public void onChanged() {
            loadingFollowee = false;
            setupFollowee();
            setupFolloweeView();
            mGetNextFolloweeListHandler.sendEmptyMessageDelayed(MSG_SET_LOADING_VIEW_GONE
                    , 100);
        }

    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the fragment,
     * so both messages are handled there.
     */
    final Handler mGetNextFolloweeListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The action-bar indicator is shown before the request; a list-change callback later
            // hides it through MSG_SET_LOADING_VIEW_GONE.
            case MSG_LOAD_NEXT_FOLLOWEE_PAGE_ITEM:
                ActionBarHelper.setLoadingViewVisibility(mActivity, View.VISIBLE);
                ProfileFollowingFragment.this.fetchNextList();
                break;
            case MSG_SET_LOADING_VIEW_GONE:
                ActionBarHelper.setLoadingViewVisibility(mActivity, View.GONE);
                break;
            default:
                break;
            }
        }

    };

    /**
     * Marks a page load as in flight and asks the parent for more; the parent's change callback
     * clears the flag.
     */
    protected void fetchNextList() {
        Log.d(TAG, "fetchNextFolloweeList()");
        loadingFollowee = true;
        mFragment.loadTargetAccountFolloweeList();
    }

    /**
     * Message codes for mGetNextFolloweeListHandler.
     */
    private static final int MSG_LOAD_NEXT_FOLLOWEE_PAGE_ITEM = 0;
    private static final int MSG_SET_LOADING_VIEW_GONE = 1;

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // The last row is visible when first plus visible count equals the total, for example
            // 10 + 8 == 18; that total includes any footer. Any pending request is dropped first,
            // so repeated calls at the bottom leave just one message, sent 100 ms after the last
            // call.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (mGetNextFolloweeListHandler.hasMessages(MSG_LOAD_NEXT_FOLLOWEE_PAGE_ITEM)) {
                    mGetNextFolloweeListHandler.removeMessages(MSG_LOAD_NEXT_FOLLOWEE_PAGE_ITEM);
                }
                // A page request is queued only while the parent has a next-page key and no
                // request is already in flight.
                if (!TextUtils.isEmpty(mFragment.mNextFolloweeKey) && !loadingFollowee) {
                    mGetNextFolloweeListHandler.sendEmptyMessageDelayed(
                            MSG_LOAD_NEXT_FOLLOWEE_PAGE_ITEM, 100);
                }
            }
            if (firstVisibleItem != mStartIndex) {
                mStartIndex = firstVisibleItem;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView list, int scrollChange) {
            // Forwards only real changes in scroll state, and restarts precaching from the last
            // first-visible position recorded by onScroll.
            if (scrollChange != mScrollState) {
                if (mCacheManager != null) {
                    mCacheManager.setScrollState(scrollChange);
                    mCacheManager.startPrecacheAt(mStartIndex);
                }
                mScrollState = scrollChange;
            }
        }

    };

    private com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener mBitmapRetrieverListener = new com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener() {
        @Override
        public void onBitmapUpdate(int index, GalleryBitmapDrawable bitmapDrawable, int key, int image_rotate,
                                   int source) {
            Log.d(TAG, "onBitmapUpdate: index: " + index);
            // A null or corrupt decode leaves the row's current image in place.
            if (bitmapDrawable == null || bitmapDrawable.isCorrupt()) {
                Log.w(TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + bitmapDrawable);
                return;
            }

            int startIndex = 0;
            if (mFolloweeView != null) {
                int firstVisibleIndex = mFolloweeView.getFirstVisiblePosition();
                // Maps the adapter position to a child of the list. For example, with the first
                // visible position at 5 and an index of 7, the child offset is 2, plus any header
                // views. Rows above the screen return early.
                int childIndex = index - firstVisibleIndex;

                if (childIndex < 0) {
                    Log.d(TAG, "onBitmapUpdate: childIndex < 0, firstVisibleIndex = " + firstVisibleIndex);
                    return;
                }

                int counts = mFolloweeView.getHeaderViewsCount();
                // A negative header count falls back to 0.
                if (counts < 0) {
                    counts = startIndex;
                }
                // For a position below the screen, getChildAt returns null, and findPhotoView then
                // returns null.
                View view = mFolloweeView.getChildAt(counts + childIndex);
                GalleryBitmapDrawableHelper.setDrawableToImageView(findPhotoView(view), bitmapDrawable,
                        ImageView.ScaleType.CENTER_CROP);
                mFolloweeView.invalidateViews();
            }
        }

        @Override
        public void onBitmapReleased(int index, int key) {
            Log.i(TAG, "onBitmapReleased: index: " + index + ", quality = " + key);
            if (mFolloweeView == null) {
                return;
            }
            int firstVisibleIndex = mFolloweeView.getFirstVisiblePosition();
            int lastVisibleIndex = mFolloweeView.getLastVisiblePosition();
            if (index < firstVisibleIndex || index > lastVisibleIndex) {
                return;
            }

            int startIndex = 0;
            // For example, with visible positions 4 to 9 and an index of 6, the child offset is 2,
            // plus any header views.
            int offset = index - firstVisibleIndex;
            int counts = mFolloweeView.getHeaderViewsCount();
            if (counts < 0) {
                counts = startIndex;
            }
            View view = mFolloweeView.getChildAt(counts + offset);
            GalleryBitmapDrawableHelper.setResourceToImageView(findPhotoView(view), R.drawable.default_picture, null);
        }
    };

    /**
     * One-shot listener: it unregisters itself on the first draw, then starts precaching at the
     * first visible position when the list has any items.
     */
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            if (mFolloweeView != null) {
                ViewTreeObserver vto = mFolloweeView.getViewTreeObserver();
                if (vto != null) {
                    vto.removeOnPreDrawListener(mOnPreDrawListener);
                }
            }
            if (mCacheManager != null && mFolloweeView != null) {
                int count = mFolloweeView.getCount();
                if ( count > 0) {
                    int first = mFolloweeView.getFirstVisiblePosition();
                    mCacheManager.startPrecacheAt(first);
                }
            }
            // Returning true lets the current frame draw.
            return true; // Refresh display cannot be omit
        }
    };

    /**
     * Registers mOnPreDrawListener on the list's view tree observer; it is called from
     * setupFolloweeView and from the adapter's notifyDataSetChanged.
     */
    final void addPreDrawHandle() {
        if (mOnPreDrawListener != null && mFolloweeView != null) {
            ViewTreeObserver vto = mFolloweeView.getViewTreeObserver();
            if (vto != null) {
                vto.addOnPreDrawListener(mOnPreDrawListener);
            }
        }
    }

    /**
     * Adapter over mFolloweeList, read live, so a rebuilt list appears after notifyDataSetChanged.
     * Each adapter registers its own data provider with the cache manager.
     */
    private class FolloweeAdapter extends BaseAdapter {

        private CacheDataProvider mCacheProvider = null;

        private final LayoutInflater mInflater;

        /**
         * Per-position CacheFeedItem cache, filled lazily by CacheDataProvider.getMediaAt and
         * cleared whenever the data changes.
         */
        MediaCacheList<CacheFeedItem> mMediaList = new MediaCacheList<CacheFeedItem>();

        public FolloweeAdapter() {
            mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            MediaCacheManager<CacheFeedItem> cacheManager = mCacheManager;
            if (cacheManager != null) {
                if (mCacheProvider == null) {
                    mCacheProvider = new CacheDataProvider(this);
                    cacheManager.setDataProvider(mCacheProvider);
                }

                // With 9 on-screen items, the low-quality setting is 3 * 9 = 27.
                cacheManager.setLQEnabled(3 * mCacheProvider.getOnScreenItemSize());
            }
        }

        @Override
        public int getCount() {
            return mFolloweeList != null ? mFolloweeList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (mFolloweeList != null) ? mFolloweeList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across list rebuilds.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its views are looked up once into a ViewHolder stored in
            // the tag; recycled rows read the holder back.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.profile_followers_item, null);
                holder = new ViewHolder();
                holder.itemTileImage = (ImageView)convertView.findViewById(R.id.item_tile_image);
                holder.itemTileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.item2LineText = (HtcListItem2LineText)convertView.findViewById(R.id.item_2_line_text);
                holder.item2LineText.setSecondaryTextVisibility(View.GONE);

                holder.buttonFrame = (FrameLayout)convertView.findViewById(R.id.button_frame);
                holder.actionButton = (HtcImageButton)convertView.findViewById(R.id.action_button);
                holder.statusText = (TextView)convertView.findViewById(R.id.status_text);

                convertView.setTag(holder);
                convertView.setOnLongClickListener(null);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The click listener is replaced on every bind, so a recycled row opens the profile of
            // its current followee.
            convertView.setOnClickListener(new OnFolloweeClickListener((Followee)getItem(position)));
            updateView(holder, position);
            // The layout-change listener expands the button's touch area once real sizes are known
            // after layout.
            convertView.addOnLayoutChangeListener(mLayoutChangeListener);
            return convertView;
        }

        private View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top,
                    int right, int bottom, int oldLeft, int oldTop, int oldRight,
                    int oldBottom) {

                // Only rows whose tag holds a ViewHolder are handled.
                if (v.getTag() instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder)v.getTag();

                    CommonUtils.expandListItemTouchArea(holder.actionButton,
                            holder.item2LineText, v);
                }
            }

        };

        /**
         * Binds the avatar, name and action button. When the cache has no bitmap for the position
         * yet, the default drawable is shown.
         */
        private void updateView(ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }

            Followee followee = (Followee)getItem(position);

            if (followee != null) {
                GalleryBitmapDrawable mediaItem = getBitmap(position);
                GalleryBitmapDrawableHelper.setDrawableToImageView(holder.itemTileImage, mediaItem, mDefaultDrawable, null);
                holder.item2LineText.setPrimaryText(followee.getName());
                updateActionButtonText(holder, followee);
            }
        }

        /**
         * Every branch sets the visibility of both the button and the status text, because
         * recycled rows may carry another state. You keeps the button's space as INVISIBLE and
         * shows the status text at 40% opacity.
         */
        private void updateActionButtonText(ViewHolder holder, Followee followee) {
            switch (followee.getFollowStatus()) {
            case You:
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.statusText.setAlpha(0.4F);
                holder.statusText.setVisibility(View.VISIBLE);
                break;
            case Following:
                // Check
                holder.actionButton.setIconDrawable(mCheckIcon);
                holder.actionButton.setVisibility(View.VISIBLE);
                // A fresh listener bound to this followee replaces the recycled row's old one.
                holder.actionButton.setOnClickListener(new OnActionButtonClickListener(followee));
                holder.statusText.setVisibility(View.INVISIBLE);
                break;
            case Requested:
                // No icon, as on a newly inflated row; a recycled row may hold a check or add.
                holder.actionButton.setIconDrawable(null);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setOnClickListener(new OnActionButtonClickListener(followee));
                holder.statusText.setVisibility(View.INVISIBLE);
                break;
            case Unfollowing:
                // Plus
                holder.actionButton.setIconDrawable(mAddIcon);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setOnClickListener(new OnActionButtonClickListener(followee));
                holder.statusText.setVisibility(View.INVISIBLE);
                break;
            }
        }

        private GalleryBitmapDrawable getBitmap(int index) {
            // Returns null once the cache manager is released, or when the position has not been
            // decoded yet.
            return mCacheManager == null ? null : mCacheManager.getBitmap(index);
        }

        @Override
        public void notifyDataSetChanged() {
            // Cached feed items and the cache index table are reset before the list view is
            // notified, so the provider rebuilds each position from the new rows.
            if (mMediaList != null) {
                mMediaList.clear();
            }

            MediaCacheManager<CacheFeedItem> cacheManager = mCacheManager;
            if (cacheManager != null) {
                cacheManager.resetIndexTable();
            }

            super.notifyDataSetChanged();

            // Re-arms precaching for the next draw after the data change.
            ProfileFollowingFragment.this.addPreDrawHandle();
        }

        /**
         * Views looked up once per inflated row and stored in the row's tag.
         */
        private class ViewHolder {

            public HtcImageButton actionButton;

            public TextView statusText;

            public FrameLayout buttonFrame;

            public ImageView itemTileImage;

            public HtcListItem2LineText item2LineText;
        }

        // Opens the followee's profile page when the row is clicked.
        private class OnFolloweeClickListener implements View.OnClickListener {

            private final Followee mFollowee;

            public OnFolloweeClickListener(Followee followee) {
                mFollowee = followee;
            }

            @Override
            public void onClick(View v) {
                if (mFollowee != null) {
                    // Opens the profile page with the followee's id and display name, passing 0 as
                    // the last argument.
                    IntentHelper.launchProfilePage(mActivity, mFollowee.getId(), mFollowee.getName(), 0);
                }
            }
        }

        /**
         * Acts on the followee's current status. Unfollowing starts a follow, Following an
         * unfollow, and Requested a request cancellation; You does nothing. Without a network
         * connection, a toast is shown and no task starts.
         */
        private class OnActionButtonClickListener implements View.OnClickListener {

            private final Followee mFollowee;

            public OnActionButtonClickListener(Followee followee) {
                mFollowee = followee;
            }

            @Override
            public void onClick(View view) {
                if (!isNetworkConnected()) {
                    Log.d(TAG, "[OnActionButtonClickListener][onClick]: current network is not available");
                    NetworkTools.showNetworkDisconnectedToast(mActivity);
                    return;
                }

                switch (mFollowee.getFollowStatus()) {
                case Unfollowing:
                    if (mFragment.isMyProfile()) {
                        // On the user's own profile, the variant that also loads the profile is
                        // used, and success is reported through followFollower together with the
                        // new following count.
                        FollowTaskHelper.executeFollowAndLoadProfileTask(mFragment.getMyAccountId(), mFollowee.getId(),
                                mActivity, new OnFollowTaskCompleteListener() {

                                    @Override
                                    public void onComplete(String myAccountId, String targetAccountId, FollowTaskHelper.TaskResult result) {
                                        // A result that arrives while the fragment is not resumed
                                        // is logged and dropped.
                                        if (!isResumed()) {
                                            Log.d(TAG, "executeFollowAndLoadProfileTask onComplete: current fragment is not resumed, return.");
                                            return;
                                        }

                                        if (result.isSuccess()) {
                                            CommonUtils.setHasFollowedPeople(mActivity);
                                            mFragment.followFollower(targetAccountId, result.getStatus());

                                            // To set new count for my following value.
                                            if (result.getData() != null) {
                                                // The new count is read from the result data under
                                                // "following_count"; a negative value leaves the tab
                                                // count unchanged.
                                                int count = result.getData().getInt("following_count");

                                                if (count >= 0) {
                                                    mFragment.setTabCount(1, count);
                                                }
                                            }
                                        }
                                    }

                                });
                    } else {
                        // On another account's profile, success is reported through followFollowee
                        // with the status the task returned.
                        FollowTaskHelper.executeFollowTask(mFragment.getMyAccountId(), mFollowee.getId(),
                                mActivity, new OnFollowTaskCompleteListener() {

                                    @Override
                                    public void onComplete(String myAccountId, String targetAccountId, FollowTaskHelper.TaskResult result) {
                                        if (!isResumed()) {
                                            Log.d(TAG, "executeFollowTask onComplete: current fragment is not resumed, return.");
                                            return;
                                        }

                                        if (result.isSuccess()) {
                                            CommonUtils.setHasFollowedPeople(mActivity);
                                            mFragment.followFollowee(targetAccountId, result.getStatus());
                                        }
                                    }

                                });
                    }
                    break;
                case Following:
                    if (mFragment.isMyProfile()) {
                        // Same pattern as the follow branch: on the user's own profile,
                        // unfollowFollower is called and tab 1's count is updated from
                        // "following_count".
                        FollowTaskHelper.executeUnfollowAndLoadProfileTask(mFragment.getMyAccountId(), mFollowee.getId(),
                                mActivity, new OnFollowTaskCompleteListener() {

                                    @Override
                                    public void onComplete(String myAccountId, String targetAccountId, FollowTaskHelper.TaskResult result) {
                                        if (!isResumed()) {
                                            Log.d(TAG, "executeUnfollowAndLoadProfileTask onComplete: current fragment is not resumed, return.");
                                            return;
                                        }

                                        if (result.isSuccess()) {
                                            mFragment.unfollowFollower(targetAccountId);

                                            // To set new count for my following value.
                                            if (result.getData() != null) {
                                                int count = result.getData().getInt("following_count");

                                                if (count >= 0) {
                                                    mFragment.setTabCount(1, count);
                                                }
                                            }
                                        }
                                    }

                                });
                    } else {
                        // On another account's profile, success removes the followee through
                        // unfollowFollowee.
                        FollowTaskHelper.executeUnfollowTask(mFragment.getMyAccountId(), mFollowee.getId(),
                                mActivity, new OnFollowTaskCompleteListener() {

                                    @Override
                                    public void onComplete(String myAccountId, String targetAccountId, FollowTaskHelper.TaskResult result) {
                                        if (result.isSuccess()) {
                                            mFragment.unfollowFollowee(targetAccountId);
                                        }
                                    }

                                });
                    }
                    break;
                case Requested:
                    // A pending request is cancelled in the same way on any profile; success is
                    // reported through cancelFollowFollowee.
                    FollowTaskHelper.executeCancelRequestTask(mFragment.getMyAccountId(), mFollowee.getId(),
                            mActivity, new OnFollowTaskCompleteListener() {

                                @Override
                                public void onComplete(String myAccountId, String targetAccountId, FollowTaskHelper.TaskResult result) {
                                    if (!isResumed()) {
                                        Log.d(TAG, "executeCancelRequestTask onComplete: current fragment is not resumed, return.");
                                        return;
                                    }

                                    if (result.isSuccess()) {
                                        mFragment.cancelFollowFollowee(targetAccountId);
                                    }
                                }

                            });
                    break;
                default:
                    break;
                }
            }

        }

        /**
         * Connects the cache manager to the adapter: it supplies the item count and a per-position
         * CacheFeedItem of type "photo" whose URL is the avatar URI.
         */
        private class CacheDataProvider implements com.htc.zero.modules.util.MediaCacheManager.DataProvider<CacheFeedItem> {

            final FolloweeAdapter adapter;

            CacheDataProvider(FolloweeAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public int getCacheSetID(int type1, int type2) {
                // Returns the same set id for every type pair, matching the addCacheSet call in
                // onCreate.
                return 115;
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public CacheFeedItem getMediaAt(int index) {
                // An out-of-range index throws from the list lookup, which is caught and logged,
                // so the method returns null; for example, index 7 in a 5-row list returns null.
                Object obj = null;
                try {
                    obj = adapter.getItem(index);
                } catch (Exception e) {
                    Log.w(TAG, "[getMediaAt] " + e);
                }

                if (obj instanceof Followee) {
                    Followee mediaInfo = (Followee)obj;
                    // An item that is already built is reused, so the cache sees the same object
                    // for a position until notifyDataSetChanged clears mMediaList.
                    CacheFeedItem cacheItem = adapter.mMediaList.get(index);

                    if (cacheItem == null) {
                        cacheItem = makeNewCacheFeed(mediaInfo);
                        adapter.mMediaList.put(index, cacheItem);
                    }

                    return cacheItem;
                }

                return null;
            }

            private CacheFeedItem makeNewCacheFeed(Followee item) {
                CacheFeedItem cacheItem = new CacheFeedItem();

                if (item != null) {
                    cacheItem.setItemType("photo");
                    cacheItem.setUrl(item.getAvatarUri());
                }
                return cacheItem;
            }

            @Override
            public int getOnScreenItemSize() {
                // A fixed on-screen estimate of 9 rows, which also sizes the low-quality window in
                // the adapter constructor.
                return 9;
            }

            @Override
            public boolean allowParallelDecodeAt(int index) {
                // Parallel decoding is refused for every index.
                return false;
            }

        }

    }

    /**
     * Snapshot of one followed account: id, avatar URI, display name and the follow state used by
     * the row and its action button.
     */
    private static class Followee {
        private final String mId;
        private final String mAvatarUri;
        private final String mName;
        private FollowStatus mFollowStatus;
        public Followee(FollowItem followee, FollowStatus status) {
            mId = followee.getId();
            mAvatarUri = followee.getProfilePicture();

            // The name is built as "first last" unless both parts are empty, in which case the
            // email's account part is used. With only one part present, the format leaves a space,
            // for example "Ann " from "Ann" and "".
            if (TextUtils.isEmpty(followee.getFirstName()) && TextUtils.isEmpty(followee.getLastName())) {
                mName = getAccount(followee.getContactEmailAddress());
            } else {
                mName = String.format("%s %s", followee.getFirstName(), followee.getLastName());
            }
            mFollowStatus = status;
        }

        public String getId() {
            return mId;
        }

        public String getAvatarUri() {
            return mAvatarUri;
        }

        public String getName() {
            return mName;
        }

        public FollowStatus getFollowStatus() {
            return mFollowStatus;
        }

        /**
         * Returns the text before the first '@', the whole string when there is no '@', and an
         * empty string for null or empty input.
         */
        private String getAccount(final String mainAccount) {
            if (TextUtils.isEmpty(mainAccount)) {
                return "";
            } else {
                int i = mainAccount.indexOf('@');
                if (i != -1) {
                    return mainAccount.substring(0, i);
                } else {
                    return mainAccount;
                }
            }
        }

        /**
         * The row states that getFollowee assigns from the user's own follow status and isMe.
         */
        public enum FollowStatus {
            You, Unfollowing, Requested, Following;
        }

    }

}
