/*
 * Runs the suggest-follow screen around a server request, a media cache and a video player helper.
 * onResume asks the server for suggestions until mHasFetchHeadFeeds turns true, and the helper
 * listener classes in this package read and write its package-private fields, such as mStartIndex
 * and mScrollState. Bitmap updates and follow results go through notifyDataSetChanged, which
 * refreshes the adapter and queues one pre-draw pass that resets playback and precaches from the
 * first visible row. The follow-all header is added only when the list has data, and
 * mFolloweeListMap drives both its label and what a click does.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.adapter.SuggestFollowerAdapter;
import com.htc.zero.app.AppValues;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.gateway.ServerApi;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.MediaItemProvider;
import com.htc.zero.utils.OnFollowTaskCompleteListener;
import com.htc.zero.videomanager.ZoePlayerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * People the server suggests to follow, one row per person with a video, a follow button on each
 * row and a follow-all header. Next closes the screen with RESULT_OK.
 * (Only one anonymous class lives here: $2 to $14 are files of their own.)
 */
public class SuggestFollowerFragment extends Fragment {
    /**
     * Shared log tag, also used by the listener classes in this package.
     */
    static final String TAG = String.format("[%s][%s]", AppValues.TAG, SuggestFollowerFragment.class.getSimpleName());

    /**
     * Set in onAttach together with mContext, to the same activity; callers check it for null
     * before use.
     */
    Activity mActivity = null;
    Context mContext = null;
    HtcListView mListView = null;
    HtcEmptyView mEmptyView = null;
    SuggestFollowerAdapter mAdapter = null;
    List<FeedItem> mList = null;
    /**
     * Created in onCreate and released and nulled in onDestroy, so every user checks for null
     * first.
     */
    MediaCacheManager<CacheFeedItem> mCacheManager = null;
    ZoePlayerHelper mZoePlayerHelper = null;
    int mStartIndex = 0;
    /**
     * -1 matches none of AbsListView's scroll states (0 to 2), so the first scroll-state callback
     * always counts as a change.
     */
    int mScrollState = -1;
    /**
     * Maps a position in mList to a follow state: 1 for followed, -1 for not followed. A missing
     * key counts as not followed in the click handler, but only a -1 value keeps the button on
     * follow all.
     */
    Map<Integer, Integer> mFolloweeListMap = null;
    /** True once the suggestions and my followees are both loaded. */
    final AtomicBoolean mHasFetchHeadFeeds = new AtomicBoolean(false);
    /**
     * A single instance, so notifyDataSetChanged can remove it and add it again without
     * registering it twice.
     */
    final ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new SuggestFollowerPreDrawListener(this);
    private View mHeaderView = null;
    private Button mBtnFollowAll = null;
    /**
     * True means the next header click follows; it starts true until the follow map is known.
     */
    private boolean mbFollowAll = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BiUtils.sendBiData("oobe", "follower", "enter");
        // Every bitmap update refreshes the list, which also schedules a precache pass; released
        // bitmaps need no action.
        mCacheManager = new MediaCacheManager<CacheFeedItem>(mActivity, new MediaCacheManager.BitmapUpdateListener() {
            @Override
            public void onBitmapUpdate(int index, GalleryBitmapDrawable bitmap, int origWidth, int origHeight, int quality) {
                notifyDataSetChanged();
            }

            @Override
            public void onBitmapReleased(int index, int quality) {
            }
        }, null);
        mCacheManager.addCacheSet(110);
        mCacheManager.addCacheSet(111);
        mCacheManager.addCacheSet(112);
        // Video download results reach the player helper, which is created and initialised next
        // and deinitialised in onDestroy.
        mCacheManager.setVideoDownloadListener(new SuggestFollowerVideoDownloadListener(this));
        mZoePlayerHelper = new ZoePlayerHelper(new SuggestFollowerPlayerCallback(this), new SuggestFollowerPlaybackListener(this), mActivity);
        mZoePlayerHelper.initZoePlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frame = inflater.inflate(R.layout.suggest_follower_list, container, false);
        mListView = (HtcListView) frame.findViewById(R.id.feed_list);
        mEmptyView = new HtcEmptyView(mActivity);
        mEmptyView.setText(R.string.zoe_suggested_followers);
        // The empty view is added as a sibling of the list, in the list's parent, and stays hidden
        // here.
        mEmptyView.setVisibility(View.GONE);
        ((ViewGroup) mListView.getParent()).addView(mEmptyView);
        frame.findViewById(R.id.suggest_next).setOnClickListener(new SuggestFollowerNextClickListener(this));

        // Inflated with the list as parent for layout params but not attached;
        // setFollowAllButtonVisible adds it once data is there.
        mHeaderView = inflater.inflate(R.layout.find_friends_header, mListView, false);
        ((TextView) mHeaderView.findViewById(R.id.tvMessage)).setText(R.string.zoe_suggested_followers);
        mBtnFollowAll = (Button) mHeaderView.findViewById(R.id.btnFollowall);
        mBtnFollowAll.setOnClickListener(new FollowAllOnClickListener());

        // The adapter receives mList as it stands now and the shared cache manager, and reports
        // follow-state changes through the follow-all update listener.
        mAdapter = new SuggestFollowerAdapter(mActivity, mList, null);
        mAdapter.setUIUpdateFollowAllStatus(new FollowAllButtonUpdateListener(this));
        mAdapter.setCacheManagerReference(mCacheManager);
        mListView.setDividerController(new SuggestFollowerDividerController(this));
        mListView.setOnScrollListener(new SuggestFollowerScrollListener(this));
        mListView.setAdapter(mAdapter);
        return frame;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCacheManager != null) {
            mCacheManager.resume();
        }
        if (mZoePlayerHelper != null) {
            mZoePlayerHelper.onFragmentResume();
        }
        // A late followee result resets the flag to false, so returning to the screen fetches
        // again.
        if (!mHasFetchHeadFeeds.get()) {
            fetchSuggestFollowees();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause runs in the reverse order of resume: player first, then cache.
        if (mZoePlayerHelper != null) {
            mZoePlayerHelper.onFragmentPause();
        }
        if (mCacheManager != null) {
            mCacheManager.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Nulling these lets late download, scroll and pre-draw callbacks see null and skip their
        // work.
        if (mZoePlayerHelper != null) {
            mZoePlayerHelper.deinitZoePlayer();
            mZoePlayerHelper = null;
        }
        if (mCacheManager != null) {
            mCacheManager.release();
            mCacheManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the gallery picker: the picked clips start a new video.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            // Picked clips arrive as EXTRA_STREAM URIs; a null or empty list starts nothing.
            ArrayList<Uri> selected = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (selected != null && !selected.isEmpty()) {
                // The same id is given to the provider and the listener, so the saved and launched
                // event carries it.
                String collaborateId = "temp" + System.currentTimeMillis();
                MediaItemProvider.getMediaItems(mContext, selected, collaborateId, new SuggestFollowerCollaborateListener(this, collaborateId));
            }
        }
        // The superclass is called for every request code and result, including ones handled
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    final void fetchSuggestFollowees() {
        // Without an activity neither the loading view nor the request is possible.
        if (mActivity == null) {
            return;
        }
        // Shows the action-bar loading view, then sends the request;
        // SuggestFolloweesResultListener receives the reply.
        ActionBarHelper.setLoadingViewVisibility(mActivity, View.VISIBLE);
        ServerApi.getInstance(mActivity.getApplicationContext()).getSuggestFollowees(new SuggestFolloweesResultListener(this));
    }

    final void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mListView != null) {
            ViewTreeObserver observer = mListView.getViewTreeObserver();
            if (observer != null) {
                // Removing before adding keeps one registration however often this runs before the
                // next frame, and the listener removes itself when it fires.
                observer.removeOnPreDrawListener(mOnPreDrawListener);
                observer.addOnPreDrawListener(mOnPreDrawListener);
            }
        }
    }

    /**
     * The follow-all header waits until my followees are known.
     */
    final void removeHeaderView() {
        // The null checks cover calls made before onCreateView has built the list and header.
        if (mListView != null && mHeaderView != null) {
            mListView.removeHeaderView(mHeaderView);
        }
    }

    final void setFollowAllButtonVisible() {
        // Does nothing until the view exists and the suggestion list has at least one row.
        if (mListView == null || mHeaderView == null || mList == null || mList.isEmpty()) {
            return;
        }
        // Adds the header only while none is present, so repeated calls don't add it twice.
        if (mListView.getHeaderViewsCount() < 1) {
            mListView.addHeaderView(mHeaderView);
        }
        if (mFolloweeListMap != null) {
            updateFollowAllButton(mFolloweeListMap);
        }
    }

    /**
     * Follow all while anyone in the list is not followed yet, unfollow all otherwise.
     */
    final void updateFollowAllButton(Map<Integer, Integer> followStateMap) {
        // For example {0:1, 1:-1} contains -1 and gives follow all, while {0:1, 1:1} gives
        // following all; an empty map also gives following all.
        mbFollowAll = followStateMap.containsValue(Integer.valueOf(-1));
        if (mBtnFollowAll != null) {
            mBtnFollowAll.setText(mbFollowAll ? R.string.find_friends_follow_all : R.string.find_friends_following_all);
        }
    }

    /**
     * Follows every suggested person not followed yet, or unfollows everyone followed.
     */
    class FollowAllOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mList == null || mFolloweeListMap == null || mActivity == null) {
                return;
            }
            // Captured once, so every row and every callback from this click go the same way even
            // as the label flips during the results.
            final boolean followAll = mbFollowAll;
            // The account id is looked up once per click and used for every row.
            final String myAccountId = new AccountHelper(mActivity.getApplicationContext()).getHTCAccountId();
            for (int position = 0; position < mList.size(); position++) {
                FeedItem feedItem = mList.get(position);
                Integer state = mFolloweeListMap.get(Integer.valueOf(position));
                boolean following = state != null && state.intValue() == 1;
                // With follow all, rows whose state is 1 are skipped and rows with -1 or no entry
                // are followed; with unfollow all, only rows whose state is 1 are unfollowed. Null
                // items are skipped.
                if (feedItem == null || following == followAll) {
                    continue;
                }
                // Copied to a final local so the callback updates the row it was started for.
                final int row = position;
                OnFollowTaskCompleteListener listener = new OnFollowTaskCompleteListener() {
                    @Override
                    public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult result) {
                        // Failures and results that arrive after the fragment leaves the resumed
                        // state leave the map and button unchanged.
                        if (!isResumed() || result == null || !result.isSuccess()) {
                            return;
                        }
                        if (followAll) {
                            // Only a successful follow marks that the user has followed someone.
                            CommonUtils.setHasFollowedPeople(mActivity);
                        }
                        // Each success updates one row and then derives the label again, so it
                        // flips once no -1 value is left.
                        mFolloweeListMap.put(Integer.valueOf(row), Integer.valueOf(followAll ? 1 : -1));
                        updateFollowAllButton(mFolloweeListMap);
                        notifyDataSetChanged();
                    }
                };
                // One task starts per row with no wait between them, so results can come back in
                // any order.
                if (followAll) {
                    FollowTaskHelper.executeFollowTask(myAccountId, feedItem.getOwnerXId(), mActivity, listener);
                } else {
                    FollowTaskHelper.executeUnfollowTask(myAccountId, feedItem.getOwnerXId(), mActivity, listener);
                }
            }
        }
    }
}
