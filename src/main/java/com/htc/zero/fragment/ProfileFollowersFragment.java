/*
 * Shows a profile's followers as a scrolling list, with an optional first row that counts pending
 * follow requests, and loads avatars through a media cache. The parent profile fragment owns the
 * follower data and the next-page key; this fragment turns its follow items into Follower rows and
 * feeds them to a two-row-type adapter. A paging handler and the parent's change listeners rebuild
 * the rows when the list changes. The adapter also acts as the cache's data provider, and bitmap
 * callbacks write images straight into visible rows. Row buttons start follow, unfollow or cancel
 * tasks whose results are reported back to the parent.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.activity.FollowerRequestsViewerActivity;
import com.htc.zero.app.AppValues;
import com.htc.zero.cls.FollowItem;
import com.htc.zero.fragment.ProfileFollowersFragment.Follower.FollowStatus;
import com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheList;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.modules.util.MediaCacheManager.DataProvider;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.OnFollowTaskCompleteListener;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.FollowTaskHelper.TaskResult;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.utils.ThemeColorUtils;
import com.htc.zero.widget.PageItemBaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileFollowersFragment extends PageItemBaseFragment {
    /*package*/ static final String TAG = "[" + AppValues.TAG + "][" + ProfileFollowersFragment.class.getSimpleName() + "]";

    /*package*/ ProfileFragment mFragment;
    /*package*/ Activity mActivity;
    /*package*/ HtcListView mFollowersView;
    /**
     * Created on the first non-empty bind and reused afterwards, so later data changes go through
     * its notifyDataSetChanged overload rather than a new adapter.
     */
    private FollowerAdapter mAdapter;
    /**
     * Null when the parent has no follower list; otherwise only the entries with status 1, as
     * built by getFollowers.
     */
    private ArrayList<Follower> mFollowerList;
    /**
     * Null unless this is the user's own profile with a loaded list; it may hold zero requests.
     */
    private PendingRequest mPendingRequest;
    /**
     * Set when a next page is requested and cleared by either change listener, so scrolling to the
     * end does not queue a second fetch while one is running.
     */
    boolean loadingFollower = false;
    /**
     * Records the last value passed to showMoreItem and is only logged; the footer itself is
     * checked through the list's footer count.
     */
    private boolean mHasFooterView = false;
    /*package*/ Drawable mCheckIcon;
    /*package*/ Drawable mAddIcon;
    /*package*/ MediaCacheManager<CacheFeedItem> mCacheManager = null; // We will initialize it in onCreate() and release it in onDestroy()
    /*package*/ int mStartIndex = -1;
    /*package*/ int mScrollState = -1;
    /*package*/ Drawable mDefaultDrawable = null;
    /**
     * Kept across onCreateView calls so the inflated list, adapter and scroll position survive
     * view re-creation; cleared only in onDestroy.
     */
    private View mView = null;

    /**
     * Runs before onCreate, which relies on mFragment being set here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The parent must be a ProfileFragment; any other parent makes this cast throw.
        mFragment = (ProfileFragment)getParentFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 matches the one used when the pending-request screen is opened from the
        // request row.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> grantedFollowerList = (ArrayList<String>)data.getSerializableExtra("GrantedFollowerList");
            ArrayList<String> ignoredFollowerList = (ArrayList<String>)data.getSerializableExtra("IgnoredFollowerList");
            // Grant and ignore decisions go to the parent, which owns the follower data; the rows
            // are rebuilt later when the parent fires its change listener.
            mFragment.grantIgnoreFollowRequest(grantedFollowerList, ignoredFollowerList);
        }
    }

    /**
     * Sets up icons, registers with the parent for list changes, and creates a paused media cache
     * that onResume starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mCheckIcon = getResources().getDrawable(R.drawable.follow_check_icon);
        mAddIcon = getResources().getDrawable(R.drawable.follow_add_icon);
        mDefaultDrawable = getResources().getDrawable(R.drawable.default_avatar);

        mFragment.setOnFollowerListChagnedListener(new OnFollowerListChangedListener());
        mFragment.setOnFollowerListChagnedByFolloweeListener(new OnFollowerListChangedByFolloweeListener());

        // The cache holds one cache set, id 115, which the data provider's getCacheSetID also
        // returns for every index, so decoded avatars always land in that set.
        if(mCacheManager == null) {
            mCacheManager = new MediaCacheManager<CacheFeedItem>(getActivity(), null, null);
            mCacheManager.setMaxDecodeLevel(1);
            mCacheManager.addCacheSet(115);
            mCacheManager.setOnBitmapRetrieverListener(mBitmapRetrieverListener);
            // Starts paused so no decoding happens before the fragment is resumed and in the
            // foreground.
            mCacheManager.pause();
        }
    }

    /**
     * The cache is resumed only when the base page reports this page is in the foreground, so
     * off-screen pages in a pager do not decode avatars.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        if (mCacheManager != null && isForeground() == true) {
            mCacheManager.resume();
        }
    }

    /**
     * Pausing unconditionally stops background decoding whenever the fragment leaves the screen.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();

        if (mCacheManager != null) {
            mCacheManager.pause();
        }
    }

    /**
     * Releases the cache and drops the cached view; after this any cache callback sees a null
     * manager and skips its work.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        if(mCacheManager != null){
            mCacheManager.release();
            mCacheManager = null;
        }
        mView = null;
        super.onDestroy();
    }

    /**
     * Returns the same root view on later calls; only the first call inflates and fills it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // A view can only have one parent, so a cached root still attached to an old container is
        // detached before being returned again.
        if (mView != null) {
            ViewParent parent = mView.getParent();
            if (parent != null && parent instanceof ViewGroup){
                ((ViewGroup) parent).removeView(mView);
            }
        } else if (mActivity == null) {
            Log.w(TAG, "onCreateView, mActivity == null");
            // Returns null here, since mView is null in this branch.
            return mView;
        } else {
            mView = LayoutInflater.from(mActivity).inflate(R.layout.follower_list_page, container, false);
            mFollowersView = (HtcListView)mView.findViewById(R.id.follower_listview);
            mFollowersView.setOnTouchListener(mFragment.mDrawerPageListener);
            mFollowersView.setOnScrollListener(mOnScrollListener);
            // Order matters: setupFollowersView reads both mPendingRequest and mFollowerList, so
            // those two are built first.
            setupPendingRequest();
            setupFollowers();
            setupFollowersView();
        }
        return mView;
    }

    /*package*/ final void setupPendingRequest() {
        mPendingRequest = getPendingRequest();
    }

    /*package*/ final void setupFollowers() {
        mFollowerList = getFollowers();
        showMoreItem(TextUtils.isEmpty(mFragment.mNextFollowerKey) ? false : true);
    }

    /**
     * Adds or removes the parent's shared loading view as the list footer, and does nothing until
     * both that view and the list exist.
     */
    private void showMoreItem(boolean show) {
        Log.d(TAG, "showMoreItem, show: " + show);

        if (mFragment.mLoadingView == null) {
            Log.d(TAG, "showMoreItem, mLoadingView is null");
            return;
        } else if (mFollowersView == null) {
            Log.d(TAG, "showMoreItem, mFollowersView is null");
            return;
        }

        int cfv = mFollowersView.getFooterViewsCount();
        Log.d(TAG, "showMoreItem, mHasFooterView: " + mHasFooterView + ", footer views count: " + cfv);

        if (show == true) {
            // Adds the footer only when none is present, so repeated calls with true never stack
            // two footers.
            if (cfv <= 0) {
                mFollowersView.addFooterView(mFragment.mLoadingView);
            }
        } else {
            // Removal runs even when no footer was added; any exception is logged and swallowed so
            // the caller continues.
            try {
                mFollowersView.removeFooterView(mFragment.mLoadingView);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        mHasFooterView = show;
    }

    /*package*/ final void setupFollowersView() {
        if (mFollowerList == null) {
            if (mFragment.isMyProfile()) {
                setEmptyViewMessage(R.string.followers_empty);
            } else {
                setEmptyViewMessage(R.string.followers_empty_others);
            }
        } else {
            if (!mFragment.getHasTargetAccountFollowerListAccessRight()) {
                setEmptyViewMessage(R.string.followers_private_others);
            } else if(mFollowerList.isEmpty() && (mPendingRequest == null || mPendingRequest.getSize() <= 0)) {
                if (mFragment.isMyProfile()) {
                    setEmptyViewMessage(R.string.followers_empty);
                } else {
                    setEmptyViewMessage(R.string.followers_empty_others);
                }
            } else {
                if (mAdapter == null) {
                    mAdapter = new FollowerAdapter(mPendingRequest, mFollowerList);
                    mFollowersView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged(mPendingRequest, mFollowerList);
                }
                // Starts avatar precaching once the list has laid out the new rows.
                addPreDrawHandle();
            }
        }
    }

    /**
     * Replaces any empty view this method added earlier, then adds a new one holding the given
     * string resource to the list's parent.
     */
    private void setEmptyViewMessage(int o) {
        ViewGroup parent = (ViewGroup)mFollowersView.getParent();
        final int cacount = parent.getChildCount();
        // An empty view earlier added here sits as the parent's last child; removing it first
        // keeps repeated calls from stacking empty views.
        if (cacount > 1 && parent.getChildAt(cacount - 1) instanceof HtcEmptyView) {
            parent.removeViewAt(cacount - 1);
            mFollowersView.setEmptyView(null);
        }
        if (mFollowersView != null && mFollowersView.getEmptyView() == null && mActivity != null && mFragment != null) {
            HtcEmptyView emptyView = new HtcEmptyView(mActivity);
            emptyView.setText(o);
            LinearLayout.LayoutParams emptyViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // The bottom margin is nine sixteenths of the screen width; on a 1080-pixel-wide
            // screen that is 1080 × 0.5625 = 607.5, cast to 607 pixels.
            emptyViewLayoutParams.setMargins(0, 0, 0, (int) (screenWidth * (9.0f / 16)));
            emptyView.setLayoutParams(emptyViewLayoutParams);
            emptyView.setOnTouchListener(mFragment.mDrawerListener);
            emptyView.setBackgroundColor(ThemeColorUtils.getThemeColor(mActivity, 23));
            parent.addView(emptyView);
            mFollowersView.setEmptyView(emptyView);
        } else {
            Log.w(TAG, "setEmptyViewMessage, mFollowersView = " + mFollowersView + " mActivity = " + mActivity + " mFragment = " + mFragment);
        }
    }

    /**
     * Only the user's own profile shows pending requests: items with status 0 become Follower
     * entries tagged with the user's own follow state toward each requester.
     */
    private PendingRequest getPendingRequest() {
        PendingRequest pendingRequest = null;
        if (mFragment.isMyProfile()) {
            List<FollowItem> followerList = mFragment.getTargetAccountFollowerList();
            if (followerList != null) {
                ArrayList<Follower> list = new ArrayList<Follower>();
                for (FollowItem item : followerList) {
                    if (item.getStatus() == 0) {
                        int state = mFragment.getMyAccountFollowStatus(item.getId());
                        // State 1 maps to Following, 0 to Requested, and any other value to
                        // Unfollowing; getFollowers uses the same mapping.
                        switch(state) {
                        case 1:
                            list.add(new Follower(item, FollowStatus.Following));
                            break;
                        case 0:
                            list.add(new Follower(item, FollowStatus.Requested));
                            break;
                        default:
                            list.add(new Follower(item, FollowStatus.Unfollowing));
                            break;
                        }
                    }
                }
                // Built even when no item has status 0, giving a request object of size 0 that the
                // adapter and empty check both treat as absent.
                pendingRequest = new PendingRequest(list);
            }
        }
        return pendingRequest;
    }

    /**
     * Keeps only items with status 1 and tags each with the viewing user's follow state toward
     * that person; returns null when the parent has no list.
     */
    private ArrayList<Follower> getFollowers() {
        ArrayList<Follower> followerList = null;
        List<FollowItem> list = mFragment.getTargetAccountFollowerList();
        if (list != null) {
            followerList = new ArrayList<Follower>();
            for (FollowItem item : list) {
                if (item.getStatus() == 1) {
                    // The viewing user's own entry is marked You, and is included only when their
                    // follow status toward the profile's account is 1.
                    if (item.isMe()) {
                        boolean blocked = mFragment.getMyAccountFollowStatus(mFragment.getTargetAccountId()) == 1;
                        if (blocked) {
                            followerList.add(new Follower(item, FollowStatus.You));
                        }
                    } else {
                        int state = mFragment.getMyAccountFollowStatus(item.getId());
                        switch(state) {
                        case 1:
                            followerList.add(new Follower(item, FollowStatus.Following));
                            break;
                        case 0:
                            followerList.add(new Follower(item, FollowStatus.Requested));
                            break;
                        default:
                            followerList.add(new Follower(item, FollowStatus.Unfollowing));
                            break;
                        }
                    }
                }
            }
        }
        return followerList;
    }

    @Override
    public MediaCacheManager<CacheFeedItem> getMediaCacheManager() {
        return mCacheManager;
    }

    /**
     * Runs once per registration: it unregisters itself on the first pre-draw, so each
     * addPreDrawHandle call triggers one precache pass.
     */
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (mFollowersView != null) {
                ViewTreeObserver ov = mFollowersView.getViewTreeObserver();
                if (ov != null) {
                    ov.removeOnPreDrawListener(mOnPreDrawListener);
                }
            }

            if (mCacheManager != null && mFollowersView != null && mFollowersView.getCount() > 0) {
                int firstVisibleIndex = mFollowersView.getFirstVisiblePosition();
                // Precaching from the first visible position loads the avatars the user is about
                // to see first.
                mCacheManager.startPrecacheAt(firstVisibleIndex);
            }
            // Returning true lets the pending draw go ahead.
            return true;
        }
    };

    /*package*/ final void addPreDrawHandle() {
        if (mOnPreDrawListener != null && mFollowersView != null) {
            ViewTreeObserver ov = mFollowersView.getViewTreeObserver();
            if (ov != null) {
                ov.addOnPreDrawListener(mOnPreDrawListener);
            }
        }
    }

    /**
     * Marks a load as running and asks the parent for the next page; the flag is cleared when a
     * change listener fires.
     */
    protected void fetchNextList() {
        Log.d(TAG, "fetchNextFollowerList()");

        loadingFollower = true;
        mFragment.loadTargetAccountFollowerList();
    }

    /**
     * Message 0 shows the action-bar loading indicator and fetches the next page; message 1 hides
     * the indicator after the list is rebuilt.
     */
    final Handler mGetNextFollowerListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                ActionBarHelper.setLoadingViewVisibility(mActivity, View.VISIBLE);
                fetchNextList();
                break;
            case 1:
                ActionBarHelper.setLoadingViewVisibility(mActivity, View.GONE);
                break;
            }
        }
    };

    /**
     * Drives paging from the scroll position and passes scroll state to the cache so it can change
     * how it decodes during a fling.
     */
    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // reached the end of the list: request the next page if there is one
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (mGetNextFollowerListHandler.hasMessages(0)) {
                    // Cancels any fetch still waiting in its 100 ms delay, so rapid scroll events
                    // at the end of the list produce one fetch, not several.
                    mGetNextFollowerListHandler.removeMessages(0);
                }
                // Fetches only while the parent still holds a next-page key and no load is already
                // running.
                if (!TextUtils.isEmpty(mFragment.mNextFollowerKey) && !loadingFollower) {
                    mGetNextFollowerListHandler.sendEmptyMessageDelayed(0, 100L);
                }
            }
            // Remembered so onScrollStateChanged can restart precaching from the latest top row.
            mStartIndex = firstVisibleItem;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // mScrollState starts at -1, which matches no list scroll state, so the first change
            // is always passed on.
            if (scrollState != mScrollState) {
                if (mCacheManager != null) {
                    mCacheManager.setScrollState(scrollState);
                    mCacheManager.startPrecacheAt(mStartIndex);
                }
                mScrollState = scrollState;
            }
        }
    };

    /*package*/ final ImageView findPhotoView(View bigView) {
        if (bigView == null) {
            return null;
        }
        ImageView view = null;
        View v = bigView.findViewById(R.id.item_tile_left_image);
        if (v instanceof ImageView) {
            view = (ImageView)v;
        }
        return view;
    }

    /**
     * Cache callbacks that map a cache index onto a visible row and set or clear its image.
     */
    private BitmapUpdateListener mBitmapRetrieverListener = new BitmapUpdateListener() {

        @Override
        public void onBitmapUpdate(int index, GalleryBitmapDrawable bitmapDrawable, int quality, int bmWidth, int bmHeight) {
            Log.d(TAG, "onBitmapUpdate: index: " + index);
            if (bitmapDrawable != null && !bitmapDrawable.isCorrupt()) {
                if (mFollowersView != null) {
                    // Cache indices are adapter positions; for example, index 12 with position 10
                    // first visible gives child offset 2.
                    int childIndex = index - mFollowersView.getFirstVisiblePosition();
                    // A bitmap for a row above the visible range is dropped; it is decoded again
                    // when that row returns.
                    if (childIndex < 0) {
                        Log.d(TAG, "onBitmapUpdate: childIndex < 0, firstVisibleIndex = " + mFollowersView.getFirstVisiblePosition());
                        return;
                    }
                    int headerCount = mFollowersView.getHeaderViewsCount();
                    if (headerCount < 0) {
                        headerCount = 0;
                    }
                    // Header views are skipped before indexing into the visible children.
                    View v = mFollowersView.getChildAt(headerCount + childIndex);
                    ImageView view = findPhotoView(v);
                    // Applies the decoded avatar to the row's image view with center-crop scaling.
                    GalleryBitmapDrawableHelper.setDrawableToImageView(view, bitmapDrawable, ImageView.ScaleType.CENTER_CROP);
                }
                mFollowersView.invalidateViews();
            } else {
                Log.w(TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + bitmapDrawable);
            }
        }

        @Override
        public void onBitmapReleased(int index, int quality) {
            // Puts the default avatar back on a visible row whose bitmap the cache has released.
            Log.i(TAG, "onBitmapReleased: index: " + index + ", quality = " + quality);

            if (mFollowersView != null) {
                int firstVisibleIndex = mFollowersView.getFirstVisiblePosition();
                int lastVisibleIndex = mFollowersView.getLastVisiblePosition();
                // Rows outside the visible range are skipped, since their views will be rebound
                // from the adapter.
                if (index < firstVisibleIndex || index > lastVisibleIndex) {
                    return;
                }

                int headerCount = mFollowersView.getHeaderViewsCount();
                if (headerCount < 0) {
                    headerCount = 0;
                }
                View v = mFollowersView.getChildAt(headerCount + (index - firstVisibleIndex));
                ImageView view = findPhotoView(v);
                GalleryBitmapDrawableHelper.setResourceToImageView(view, R.drawable.default_avatar, null);
            }
        }
    };

    /**
     * One display row: id, avatar address, display name and the viewing user's follow state, all
     * fixed when built. It is serializable so it can travel inside a PendingRequest intent extra.
     */
    public static class Follower implements Serializable {
        private static final long serialVersionUID = 3682853729052435558L;
        private final String mId;
        private final String mAvatarUri;
        private final String mName;
        private final FollowStatus mFollowStatus;

        /**
         * How the viewing user relates to the person in a row; it selects the row's button icon or
         * the "you" label.
         */
        public enum FollowStatus {
            You,
            Unfollowing,
            Requested,
            Following;
        }

        public Follower(FollowItem followItem, FollowStatus followStatus) {
            mId = followItem.getId();
            mAvatarUri = followItem.getProfilePicture();
            // When both name parts are empty, the part of the contact email before '@' is used as
            // the display name.
            if (TextUtils.isEmpty(followItem.getFirstName()) && TextUtils.isEmpty(followItem.getLastName())) {
                mName = getAccount(followItem.getContactEmailAddress());
            } else {
                // Otherwise the name is the first and last name joined by one space.
                mName = String.format("%s %s", followItem.getFirstName(), followItem.getLastName());
            }
            mFollowStatus = followStatus;
        }

        public String getId(){
            return mId;
        }

        public String getAvatarUri(){
            return mAvatarUri;
        }

        public String getName() {
            return mName;
        }

        public FollowStatus getFollowStatus() {
            return mFollowStatus;
        }

        /**
         * Returns the text before the first '@', the whole text when there is no '@', or an empty
         * string for null or empty input.
         */
        private String getAccount(String contactAccountName) {
            String accountName = "";
            if (!TextUtils.isEmpty(contactAccountName)) {
                accountName = contactAccountName;
                int index = contactAccountName.indexOf('@');
                if (index != -1) {
                    accountName = contactAccountName.substring(0, index);
                }
            }
            return accountName;
        }
    }

    /**
     * Pending follow requests shown as one summary row and passed whole to the request viewer
     * screen as a serializable extra.
     */
    public static class PendingRequest implements Serializable {
        private static final long serialVersionUID = -3879812970611219977L;
        private final ArrayList<Follower> mFollowerList;

        public PendingRequest(ArrayList<Follower> followerList) {
            // Stores the given list as is, so later changes to it show through getSize and
            // getItem.
            mFollowerList = followerList;
        }

        public int getSize() {
            return mFollowerList.size();
        }

        public Follower getItem(int position) {
            return mFollowerList.get(position);
        }
    }

    /**
     * Flattens the optional request row and the followers into one list of ViewData, renders two
     * row layouts, and serves avatar addresses to the media cache by adapter position.
     */
    class FollowerAdapter extends BaseAdapter {
        private final ArrayList<ViewData> mViewDataList;
        private final LayoutInflater mInflater;
        private CacheDataProvider mCacheProvider = null;
        /**
         * Caches one CacheFeedItem per adapter position; cleared whenever the rows change so stale
         * positions are not reused.
         */
        MediaCacheList<CacheFeedItem> mMediaList = new MediaCacheList<CacheFeedItem>();

        public FollowerAdapter(PendingRequest pendingRequest, ArrayList<Follower> followerList) {
            super();
            mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mViewDataList = new ArrayList<ViewData>();
            initViewDataList(pendingRequest, followerList);

            // The provider is registered once per adapter, and the low-quality size is set to 9
            // on-screen rows × 3 = 27.
            if(mCacheManager != null) {
                if(mCacheProvider == null) {
                    mCacheProvider = new CacheDataProvider();
                    mCacheManager.setDataProvider(mCacheProvider);
                }
                mCacheManager.setLQEnabled(mCacheProvider.getOnScreenItemSize() * 3);
            }
        }

        /**
         * The request row, when present and non-empty, always takes position 0, so follower
         * positions shift by one on the user's own profile with requests.
         */
        private void initViewDataList(PendingRequest pendingRequest, ArrayList<Follower> followerList) {
            if (mViewDataList != null) {
                mViewDataList.clear();

                if (pendingRequest != null && pendingRequest.getSize() > 0) {
                    mViewDataList.add(new ViewData(pendingRequest));
                }

                if (followerList != null) {
                    for (Follower follower : followerList) {
                        mViewDataList.add(new ViewData(follower));
                    }
                }
            }
        }

        /**
         * Rebuilds the rows from new data and then runs the cache-aware refresh below.
         */
        public void notifyDataSetChanged(PendingRequest pendingRequest, ArrayList<Follower> followerList) {
            initViewDataList(pendingRequest, followerList);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mViewDataList.size();
        }

        @Override
        public Object getItem(int index) {
            return mViewDataList.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public int getItemViewType(int index) {
            return mViewDataList.get(index).getViewType();
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts, matching ViewData.TYPE_PENDING_REQUEST (0) and TYPE_FOLLOWER (1), so
            // the list recycles each row only into a row of the same kind.
            return 2;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            switch (getItemViewType(index)) {
            case ViewData.TYPE_PENDING_REQUEST:
                view = getPendingRequest(index, view, parent);
                break;
            case ViewData.TYPE_FOLLOWER:
                view = getFollower(index, view, parent);
                break;
            default:
                view = null;
                break;
            }
            return view;
        }

        /**
         * Binds the single request row; the click listener is replaced on every bind so it always
         * carries the current request list.
         */
        private View getPendingRequest(int index, View convertView, ViewGroup parent) {
            PendingRequestViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.follower_list_loading_item, null);
                holder = new PendingRequestViewHolder();
                holder.itemText = (TextView) convertView.findViewById(R.id.follower_request_item_text);
                convertView.setTag(holder);
                convertView.setOnLongClickListener(null);
            } else {
                holder = (PendingRequestViewHolder) convertView.getTag();
            }
            PendingRequest pendingRequest = mViewDataList.get(index).getPendingRequest();
            // Opening the request viewer uses request code 100, which onActivityResult handles.
            convertView.setOnClickListener(new OnPendingRequestClickListener(pendingRequest));
            updatePendingRequest(holder, pendingRequest);
            return convertView;
        }

        /**
         * Inflates or reuses a follower row, then fills avatar, name and action button for this
         * position.
         */
        private View getFollower(int index, View convertView, ViewGroup parent) {
            FollowerViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.follower_list_item, null);
                holder = new FollowerViewHolder();
                holder.itemTileImage = (ImageView)convertView.findViewById(R.id.item_avatar);
                // Set once on inflation; recycled rows keep the scale type.
                holder.itemTileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.item2LineText = (HtcListItem2LineText)convertView.findViewById(R.id.follower_item_text);
                holder.item2LineText.setSecondaryTextVisibility(View.GONE);
                holder.buttonFrame = (FrameLayout)convertView.findViewById(R.id.follower_item_button_frame);
                holder.actionButton = (HtcImageButton)convertView.findViewById(R.id.follower_item_button);
                holder.statusText = (TextView)convertView.findViewById(R.id.follower_item_status_text);
                convertView.setTag(holder);
            } else {
                holder = (FollowerViewHolder) convertView.getTag();
            }
            Follower follower = mViewDataList.get(index).getFollower();
            convertView.setOnClickListener(new OnFollowerClickListener(follower));
            updateFollower(holder, index);
            convertView.addOnLayoutChangeListener(mLayoutChangeListener);
            return convertView;
        }

        /**
         * Returns the cached bitmap for this adapter position, or null when the cache is gone or
         * has not decoded it yet.
         */
        private GalleryBitmapDrawable getBitmap(int position) {
            return mCacheManager == null ? null : mCacheManager.getBitmap(position);
        }

        private void updatePendingRequest(PendingRequestViewHolder holder, PendingRequest pendingRequest) {
            String s = mActivity.getResources().getString(R.string.followers_request_count);
            // The string resource is used as a format pattern with the request count as its
            // argument.
            s = String.format(s, pendingRequest.getSize());
            holder.itemText.setText(s);
        }

        private void updateFollower(FollowerViewHolder holder, int index) {
            if (holder == null) {
                return;
            }

            Follower follower = mViewDataList.get(index).getFollower();
            if (follower == null) {
                return;
            }

            // Shows the cached avatar if one is decoded, otherwise the default avatar; the cache
            // later fills in the real image through onBitmapUpdate.
            GalleryBitmapDrawableHelper.setDrawableToImageView(holder.itemTileImage, getBitmap(index), mDefaultDrawable, null);
            holder.item2LineText.setPrimaryText(follower.getName());

            updateActionStatus(holder, follower);
        }

        /**
         * Sets every visible state in each case because rows are recycled; a row last used for
         * another status would otherwise keep its icon, listener or label.
         */
        private void updateActionStatus(FollowerViewHolder holder, Follower follower) {
            switch(follower.getFollowStatus()) {
            case Following:
                holder.actionButton.setIconDrawable(mCheckIcon);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setOnClickListener(new OnActionButtonClickListener(follower));
                holder.statusText.setVisibility(View.INVISIBLE);
                break;
            case Unfollowing:
                holder.actionButton.setIconDrawable(mAddIcon);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setOnClickListener(new OnActionButtonClickListener(follower));
                holder.statusText.setVisibility(View.INVISIBLE);
                break;
            case Requested:
                // No icon, as on a newly inflated row; a recycled row may hold a check or add.
                holder.actionButton.setIconDrawable(null);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setOnClickListener(new OnActionButtonClickListener(follower));
                holder.statusText.setVisibility(View.INVISIBLE);
                break;
            case You:
                // The viewer's own row has no action; a dimmed label replaces the button.
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.statusText.setText(R.string.self_you);
                holder.statusText.setAlpha(0.4f);
                holder.statusText.setVisibility(View.VISIBLE);
                break;
            }
        }

        /**
         * Before the list redraws, clears the per-position cache items and the cache's index
         * table, since positions may now point at different people, then re-arms precaching.
         */
        @Override
        public void notifyDataSetChanged() {
            if(mMediaList != null) {
                mMediaList.clear();
            }

            MediaCacheManager<CacheFeedItem> cm = mCacheManager;
            if(cm != null) {
                cm.resetIndexTable();
            }
            super.notifyDataSetChanged();
            addPreDrawHandle();
        }

        /**
         * Recomputes the button's touch area after each row layout, because the area depends on
         * the row's final size.
         */
        private View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Object tag = v.getTag();
                if(tag instanceof FollowerViewHolder) {
                    FollowerViewHolder viewHolder = (FollowerViewHolder)tag;
                    CommonUtils.expandListItemTouchArea(viewHolder.actionButton, viewHolder.item2LineText, v);
                }
            }
        };

        /**
         * Feeds the media cache: positions map to adapter rows, and only follower rows carry an
         * avatar address.
         */
        class CacheDataProvider implements DataProvider<CacheFeedItem> {

            @Override
            public int getCount() {
                return FollowerAdapter.this.getCount();
            }

            @Override
            public CacheFeedItem getMediaAt(int index) {
                CacheFeedItem newCacheFeed = null;
                Object object = null;
                try {
                    // Positions outside the rows throw here; the exception is logged and the
                    // method returns null.
                    object = FollowerAdapter.this.getItem(index);
                } catch (Exception e) {
                    Log.w(ProfileFollowersFragment.TAG, "[getMediaAt] " + e);
                }

                if((object instanceof ViewData)) {
                    ViewData viewData = (ViewData)object;
                    newCacheFeed = mMediaList.get(index);
                    if(newCacheFeed == null) {
                        // Built once per position and reused until notifyDataSetChanged clears
                        // mMediaList.
                        newCacheFeed = makeNewCacheFeed(viewData);
                        mMediaList.put(index, newCacheFeed);
                    }
                }
                return newCacheFeed;
            }

            private CacheFeedItem makeNewCacheFeed(ViewData viewData) {
                CacheFeedItem newCacheFeed = new CacheFeedItem();
                if(viewData != null) {
                    Follower follower = viewData.getFollower();
                    // The request row yields an item with no type or address.
                    if(follower != null) {
                        newCacheFeed.setItemType("photo");
                        newCacheFeed.setUrl(follower.getAvatarUri());
                    }
                }
                return newCacheFeed;
            }

            @Override
            public int getOnScreenItemSize() {
                // Nine on-screen rows; the constructor uses this to size the low-quality window.
                return 9;
            }

            @Override
            public boolean allowParallelDecodeAt(int index) {
                return false;
            }

            @Override
            public int getCacheSetID(int index, int quality) {
                return 115;
            }
        }

        class FollowerViewHolder {
            public HtcListItem2LineText item2LineText;
            public ImageView itemTileImage;
            public FrameLayout buttonFrame;
            public HtcImageButton actionButton;
            public TextView statusText;
        }

        class PendingRequestViewHolder {
            public TextView itemText;
        }

        /**
         * Holds either a pending request (type 0) or a follower (type 1); the other field is null.
         */
        class ViewData {
            private final int mViewType;
            private final PendingRequest mPendingRequest;
            private final Follower mFollower;

            public final static int TYPE_PENDING_REQUEST = 0;
            public final static int TYPE_FOLLOWER = 1;
            public ViewData(PendingRequest pendingRequest) {
                mViewType = TYPE_PENDING_REQUEST;
                mPendingRequest = pendingRequest;
                mFollower = null;
            }
            public ViewData(Follower follower) {
                mViewType = TYPE_FOLLOWER;
                mPendingRequest = null;
                mFollower = follower;
            }
            public int getViewType() {
                return mViewType;
            }
            public PendingRequest getPendingRequest() {
                return mPendingRequest;
            }
            public Follower getFollower() {
                return mFollower;
            }
        }

        /**
         * Runs the network task matching the row's current status and reports success to the
         * parent so the lists are rebuilt.
         */
        class OnActionButtonClickListener implements View.OnClickListener {
            private final Follower mFollower;

            public OnActionButtonClickListener(Follower follower) {
                mFollower = follower;
            }

            @SuppressWarnings("incomplete-switch")
            @Override
            public void onClick(View v) {
                // Without a connection the tap only shows a toast and no task starts.
                if(!isNetworkConnected()) {
                    Log.d(ProfileFollowersFragment.TAG, "[OnActionButtonClickListener][onClick]: " +
                    "current network is not available");
                    NetworkTools.showNetworkDisconnectedToast(mActivity);
                    return;
                }
                // The You status has no case here, so tapping such a row does nothing.
                switch(mFollower.getFollowStatus()) {
                case Unfollowing: {
                    // On the user's own profile the task also reloads the profile, and the
                    // returned following count updates tab 1.
                    if(mFragment.isMyProfile()) {
                        FollowTaskHelper.executeFollowAndLoadProfileTask(mFragment.getMyAccountId(),
                                                                         mFollower.getId(),
                                                                         mActivity,
                                                                         new OnFollowTaskCompleteListener() {

                            @Override
                            public void onComplete(String senderId, String receiverId, TaskResult result) {
                                // Results arriving after the fragment stops being resumed are
                                // dropped without updating the parent.
                                if (!isResumed()) {
                                    Log.d(ProfileFollowersFragment.TAG, "executeFollowAndLoadProfileTask onComplete: " +
                                        "current fragment is not resumed, return.");
                                    return;
                                }
                                if(result.isSuccess()) {
                                    CommonUtils.setHasFollowedPeople(mActivity);
                                    mFragment.followFollower(receiverId, result.getStatus());
                                    if(result.getData() != null) {
                                        int followingCount = result.getData().getInt("following_count");
                                        // A negative count is taken as unusable and leaves the tab
                                        // count unchanged.
                                        if(followingCount >= 0) {
                                            mFragment.setTabCount(1, followingCount);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        FollowTaskHelper.executeFollowTask(mFragment.getMyAccountId(),
                                mFollower.getId(),
                                mActivity,
                                new OnFollowTaskCompleteListener() {

                            @Override
                            public void onComplete(String senderId, String receiverId, TaskResult result) {
                                if (!isResumed()) {
                                    Log.d(ProfileFollowersFragment.TAG, "executeFollowTask onComplete: " +
                                    "current fragment is not resumed, return.");
                                    return;
                                }
                                if(result.isSuccess()) {
                                    CommonUtils.setHasFollowedPeople(mActivity);
                                    mFragment.followFollower(receiverId, result.getStatus());
                                }
                            }
                        });
                    }
                    break;
                }
                case Requested: {
                    // Withdraws an outstanding follow request, and the parent drops it from its
                    // data on success.
                    FollowTaskHelper.executeCancelRequestTask(mFragment.getMyAccountId(),
                                                              mFollower.getId(),
                                                              mActivity,
                                                              new OnFollowTaskCompleteListener() {

                        @Override
                        public void onComplete(String senderId, String receiverId, TaskResult result) {
                            if (!isResumed()) {
                                Log.d(ProfileFollowersFragment.TAG, "executeCancelRequestTask onComplete: " +
                                "current fragment is not resumed, return.");
                                return;
                            }
                            if(result.isSuccess()) {
                                mFragment.cancelFollowFollower(receiverId);
                            }
                        }
                    });
                    break;
                }
                case Following: {
                    if(mFragment.isMyProfile()) {
                        // Own-profile unfollow also reloads the profile so tab 1's following count
                        // can be refreshed.
                        FollowTaskHelper.executeUnfollowAndLoadProfileTask(mFragment.getMyAccountId(),
                                                                   mFollower.getId(),
                                                                   mActivity,
                                                                   new OnFollowTaskCompleteListener() {

                            @Override
                            public void onComplete(String senderId, String receiverId, TaskResult result) {
                                if (!isResumed()) {
                                    Log.d(ProfileFollowersFragment.TAG, "executeUnfollowAndLoadProfileTask onComplete: " +
                                        "current fragment is not resumed, return.");
                                    return;
                                }
                                if(result.isSuccess()) {
                                    mFragment.unfollowFollower(receiverId);
                                    if(result.getData() != null) {
                                        int followingCount = result.getData().getInt("following_count");
                                        if(followingCount >= 0) {
                                            mFragment.setTabCount(1, followingCount);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        FollowTaskHelper.executeUnfollowTask(mFragment.getMyAccountId(),
                                                           mFollower.getId(),
                                                           mActivity,
                                                           new OnFollowTaskCompleteListener() {

                            @Override
                            public void onComplete(String senderId, String receiverId, TaskResult result) {
                                if (!isResumed()) {
                                    Log.d(ProfileFollowersFragment.TAG, "executeUnfollowTask onComplete: " +
                                    "current fragment is not resumed, return.");
                                    return;
                                }
                                if(result.isSuccess()) {
                                    mFragment.unfollowFollower(receiverId);
                                }
                            }
                        });
                    }
                    break;
                }
                }
            }
        }

        class OnFollowerClickListener implements View.OnClickListener {
            private final Follower mFollower;

            public OnFollowerClickListener(Follower follower) {
                mFollower = follower;
            }

            @Override
            public void onClick(View v) {
                // Opens the tapped person's profile page using their id and display name.
                IntentHelper.launchProfilePage(mActivity, mFollower.getId(), mFollower.getName(), 0);
            }
        }

        class OnPendingRequestClickListener implements View.OnClickListener {
            private final PendingRequest mPendingRequest;

            public OnPendingRequestClickListener(PendingRequest pendingRequest) {
                mPendingRequest = pendingRequest;
            }

            /**
             * Sends the user's account id and the full request list to the viewer; its result
             * comes back through onActivityResult with request code 100.
             */
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, FollowerRequestsViewerActivity.class);
                intent.putExtra("MyAccountId", mFragment.getMyAccountId());
                intent.putExtra("PendingRequest", mPendingRequest);
                startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * Called by the parent when its follower data changes because of the user's own follows;
     * performs the same rebuild as the listener below.
     */
    class OnFollowerListChangedByFolloweeListener implements FollowerListChangedByFolloweeListener {

        @Override
        public void onChanged() {
            // Clearing the flag first lets the next scroll to the end request another page.
            loadingFollower  = false;
            setupPendingRequest();
            setupFollowers();
            setupFollowersView();
            // Hides the action-bar loading indicator 100 ms after the rows are rebuilt.
            mGetNextFollowerListHandler.sendEmptyMessageDelayed(1, 100L);
        }
    }

    /**
     * Called by the parent when a follower page arrives or follower data changes; rebuilds
     * requests, followers and rows in the order setupFollowersView needs.
     */
    class OnFollowerListChangedListener implements FollowerListChangedListener {

        @Override
        public void onChanged() {
            loadingFollower  = false;
            setupPendingRequest();
            setupFollowers();
            setupFollowersView();
            mGetNextFollowerListHandler.sendEmptyMessageDelayed(1, 100L);
        }
    }
}
