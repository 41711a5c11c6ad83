/*
 * Shows the user's own feed list and, above it, up to two first-use tiles: one prompting a video
 * post and one prompting the user to follow people. Whether each tile shows is kept per account in
 * SharedPreferences. Feed callbacks from FeedManager replace or patch the adapter's list and then
 * notify the view. fetchHeadFeeds is guarded by mIsHeadFeedUpdating, so a second head refresh is
 * refused until a non-cached list or an error arrives. Tiles are set up in onCreateView, and again
 * on onResume when onPause left a tile showing; the first setup asks the profile gateway for
 * counts, and later setups read only the stored flags.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.OnPullDownListener;
import com.htc.zero.R;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.app.AppValues;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.cls.ProfileItem;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.dialogs.EnvSettingDialog;
import com.htc.zero.fragment.helper.FragmentHelper;
import com.htc.zero.gateway.Gateways;
import com.htc.zero.gateway.ProfileListener;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FeedManager;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.MediaItemProvider;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.utils.ThemeColorUtils;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.utils.LogHelper;
import com.htc.zero.utils.FragmentHelperUtils;
import com.htc.zero.utils.MediaItemsListener;
import com.htc.zero.utils.settings.ZeroSettings;
import com.htc.zero.widget.GenericFeedBaseFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZeroFeedFragment extends GenericFeedBaseFragment {

    /**
     * Built once from the app tag and the simple class name, giving
     * "[<AppValues.TAG>][ZeroFeedFragment]".
     */
    static final String TAG = String.format("[%s][%s]", AppValues.TAG, ZeroFeedFragment.class.getSimpleName());

    /**
     * Created lazily by whichever comes first, the post-video tile click or the create-feed menu
     * item, and then shared by both.
     */
    IntentHelper.CreateNewFeedHelper mCreateFeedHelper = null;

    //for first use feature
    private boolean mIsHeadFeedUpdating;
    private FragmentHelper mFh = null;
    /**
     * Per-account preferences file holding the showPostVideo, showFollowPeople and
     * fetchFirstUseData flags; both setFirstUseTile and setSharedPreferencesValue skip their reads
     * or writes while it is null.
     */
    private SharedPreferences mSharePref = null;
    /**
     * In-memory tile flags; once a tile is dismissed, only false is ever written back, so a
     * missing key reads as true and both tiles start visible for a new account.
     */
    boolean mShowPostVideo = false;
    boolean mShowFollowPeople = false;
    /**
     * Stays true until a profile fetch completes once; an error or server message leaves it true
     * so the next setup fetches again.
     */
    boolean mFetchFirstUseData = true;
    /**
     * True means onResume must not set the tiles up again; onCreateView sets it, and onPause
     * clears it while a tile is still visible.
     */
    private boolean mHasUpdatedFirstUseTile = false;
    /**
     * One-shot request consumed by performScrollOnTopAtOnce on the next resume.
     */
    private boolean bEnableScrollOnTop = false;
    /**
     * Inflated once per fragment view and reused by updateHeaderView; onDestroyView drops it and
     * the tile views so the next view inflates fresh ones.
     */
    private View mFirstUseHeaderView = null;
    private RelativeLayout mPostVideoView = null;
    private RelativeLayout mFollowPeopleView = null;
    private View mTileGap = null;
    /**
     * onPause clears every pending callback and message on this handler.
     */
    private Handler mhandler = new Handler();
    /**
     * Set by retrieveEnvSetting; controls whether the extra menu items are added.
     */
    private boolean mHasEnvSet = false;

    @Override
    public void onFeedListReady(List<FeedItem> feedItems, boolean isHasMore, boolean isCache) {
        // The base class is told first; the rest of this method then replaces the displayed list
        // as a whole rather than merging it.
        super.onFeedListReady(feedItems, isHasMore, isCache);

        // A cached list only fills the screen at start, so the head-refresh guard stays set until
        // the network list (or an error) arrives.
        if (!isCache) {
            mIsHeadFeedUpdating = false;
            Log.d(TAG, "onFeedListReady, mIsHeadFeedUpdating is false");
        }
        loadingFeeds = false;
        mHasNextFeedKey = isHasMore;
        // update feed data
        if (mList != null) {
            // Clearing empties the list object the adapter was handed earlier, so the new list
            // must be given to the adapter right after, as below.
            mList.clear();
            mList = null;
        }

        dumpFeedListInfo(feedItems);
        mList = feedItems;

        if (mAdapter != null) {
            // Formatted times are generated before the adapter receives the list.
            generateFormattedTime();
            mAdapter.setFeedItemList(mList);
        }

        if (isCache) {
            Log.d(TAG, String.format("get cached feed list (%s) to display at initial time",
                    (feedItems != null ? feedItems.size() : 0)));
        } else {
            // Only a network result ends loading: the action bar spinner is hidden, the empty view
            // is set up (suppressed while a tile shows), and the more item follows
            // mHasNextFeedKey.
            ActionBarHelper.setLoadingViewVisibility(mActivity, View.GONE);
            setupEmptyView();
            showMoreItem(mHasNextFeedKey);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onFeedListError(String message) {
        super.onFeedListError(message);
        // Clearing the guard here is what lets the next pull-down refresh run; without it
        // fetchHeadFeeds would keep returning false.
        mIsHeadFeedUpdating = false;
    }

    @Override
    public void onNewFeedCreate(FeedItem newFeed) {
        super.onNewFeedCreate(newFeed);

        //a new feed was posted, so turn off the post video tile
        mShowPostVideo = false;
        setSharedPreferencesValue("showPostVideo", mShowPostVideo);
        updateHeaderView();

        dumpFeedItemInfo("onNewFeedCreate", newFeed);

        if(mAdapter != null){
            mAdapter.addNewFeedItem(newFeed);

            // The new item is first added to the adapter, then its formatted time is produced by a
            // separate task.
            new NewFeedFormattedTimeTask(this).execute(newFeed);

            notifyDataSetChanged();
        }
    }

    @Override
    public void onFeedStateChanged(int rowID, int newState) {
        super.onFeedStateChanged(rowID,newState);

        if (mAdapter != null) {
            // The status update runs for every state; state 6 also removes the row, and state 7
            // also requests a head refresh, which the mIsHeadFeedUpdating guard may refuse.
            mAdapter.updateFeedItemStatus(rowID, newState);

            if(newState == 6) {
                mAdapter.removeFeedItemByFeedId(rowID);
            }

            if(newState == 7) {
                fetchHeadFeeds();
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public void onFeedCreateComplete(int rowID, FeedItem newFeed) {
        super.onFeedCreateComplete(rowID,newFeed);

        dumpFeedItemInfo("onFeedCreateComplete", newFeed);

        if(mAdapter != null){
            // The server item is placed by rowID, the local row id used for the pending post in
            // the earlier callbacks.
            mAdapter.addServerFeedItem(rowID, newFeed);

            new NewFeedFormattedTimeTask(this).execute(newFeed);

            // Comment and like counts are requested for the whole current list, not just the new
            // item.
            if(mFeedManager != null && mList != null){
                mFeedManager.getCommentLikeCountList(mList);
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public void onFeedError(int rowID, int errorType, int errorCode, int state) {
        super.onFeedError(rowID,errorType,errorCode, state);

        if(mAdapter != null){
            // Error type, code and state are stored on the matching row so the adapter can render
            // the failure.
            mAdapter.updateFeedItemErrorInfo(rowID, errorType, errorCode, state);

            notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            // The feed manager is bound to the application context, with this fragment passed in
            // as the receiver for the feed callbacks above.
            mFeedManager = FeedManager.getMyFeedManager(getActivity().getApplicationContext(), this);
        }

        BiUtils.sendBiData("sharefeed", "feed_mine", "enter");

        //for SharePreference
        final String accountId = (mActivity == null) ? "" : ZeroSettings.getInstance(mActivity).getAccountId();
        // The account id is appended, so each signed-in account keeps its own tile flags; mode 0
        // is private mode.
        mSharePref = mContext.getSharedPreferences("firstUseHeaderViewData_".concat(accountId), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        // Tiles are set up here for every new view, and the flag below stops onResume from
        // repeating that setup right after creation.
        setFirstUseTile();

        mHasUpdatedFirstUseTile = true;
        return v;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        // These fields point into the old view hierarchy; nulling them makes addFirstUseHeaderView
        // inflate a new header for the next view.
        mFirstUseHeaderView = null;
        mPostVideoView = null;
        mFollowPeopleView = null;
        mTileGap = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        BiUtils.sendBiData("session", "feed_mine", "onResume");
        // Only true when onPause left a tile visible, so tiles re-check their stored flags after
        // returning to the fragment.
        if (!mHasUpdatedFirstUseTile) {
            Log.d(TAG, "mHasUpdatedFirstUseTile == false");
            setFirstUseTile();
        }
        performScrollOnTopAtOnce();

    }

    /**
     * Scrolls to the top once per request; if the list view is not there yet the flag stays set
     * and the scroll is retried on the next resume.
     */
    private void performScrollOnTopAtOnce() {
        if (bEnableScrollOnTop) {
            if (null != mListView) {
                mListView.smoothScrollToPosition(0);
                bEnableScrollOnTop = false;
            }
        }
    }

    @Override
    public void onPause() {
        BiUtils.sendBiData("session", "feed_mine", "onPause");
        //set false while a tile is still shown so the tiles are set up again on resume, otherwise set true.
        if (mShowPostVideo || mShowFollowPeople){
            mHasUpdatedFirstUseTile = false;
        }else {
            mHasUpdatedFirstUseTile = true;
        }
        mhandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        BiUtils.sendBiData("session", "feed_mine", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 is the gallery picker result; the picked items arrive as a Uri list in
        // EXTRA_STREAM.
        if (1000 == requestCode) {

            if (resultCode == Activity.RESULT_OK) {
                // Any exception while reading or launching is logged and swallowed, and
                // super.onActivityResult still runs for every request code.
                try {
                    Log.d(TAG, "[onActivityResult]::" + ((data != null) ? data.getParcelableArrayListExtra(Intent.EXTRA_STREAM) : ""));

                    if (data != null) {
                        startVideoHighlightWithCollaborateEvent(data.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                    } else {
                        Log.d(TAG, "The gallery picker returned data is null!");
                    }

                } catch (Exception e) {
                    Log.e(TAG, "[Exception]::" + e.getMessage(), e);
                }
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void startVideoHighlightWithCollaborateEvent(ArrayList<Uri> selectedList) {
        Log.d(TAG, "startActivityForCreateCollaborateEvent()");

        // Only a non-null, non-empty list is processed; otherwise only an error is logged.
        if (null != selectedList && (null == selectedList || selectedList.size() > 0)) {
            // Temporary event id "temp" followed by the current time in milliseconds, shared by
            // the item lookup and the created event.
            final String ceid = "temp" + System.currentTimeMillis();

            // MediaItemProvider resolves the Uris asynchronously and calls back here; a result
            // arriving after the fragment left the resumed state is dropped.
            MediaItemsListener taskListener = new MediaItemsListener() {
                @Override
                public void onComplete(ArrayList<MediaItem> retItemList) {
                    if (!isResumed()) {
                        Log.d(TAG, "getMediaItems onComplete: current fragment is not resumed, return.");
                        return;
                    }
                    // Each item is logged as JSON; serialization failures are ignored so logging
                    // never stops the launch.
                    for (MediaItem item : retItemList) {
                        try {
                            Log.d(TAG, "[SelectedItem]::" + (new Gson()).toJson(item));
                        } catch (Exception ex) {
                            // skip error
                        }
                    }

                    // The event is built from the resolved items and saved before the highlight
                    // screen is launched with it.
                    CollaborateEvent ce = CollaborateUtils.createCollaborateEvent(ceid, retItemList);

                    CollaborationHelper cHelper = new CollaborationHelper(mContext);

                    cHelper.saveCollaborateEvent(ce);

                    try {
                        // The JSON round trip exists only for the log; if it throws JSONException,
                        // launchVH in the same try is skipped as well.
                        Log.d(TAG, "[VH][StartCollaboration]::" + (new JSONObject((new Gson()).toJson(ce))).toString(2));
                        IntentHelper.launchVH(mActivity, ce);
                    } catch (JSONException ex) {
                        LogHelper.logError(TAG, ex);
                    }
                }
            };

            MediaItemProvider.getMediaItems(mContext, selectedList, ceid, taskListener);

        } else {
            Log.e(TAG, "selectedList is null or empty!");
        }
    }

    @Override
    protected void setupEmptyView() {
        // While either tile is visible the base empty view is never set up, so "no feeds" text
        // cannot appear beside the tiles.
        if (mShowPostVideo || mShowFollowPeople) {
            //keep the empty view off while a first use tile is shown
        }else{
            super.setupEmptyView();
        }
    }

    /**
     * Reads the stored flags (defaulting to true), then either fetches profile counts once, adds
     * the header for visible tiles, or lets updateHeaderView remove it when both are off.
     */
    protected void setFirstUseTile() {
        if (mSharePref != null) {
            mShowPostVideo = mSharePref.getBoolean("showPostVideo", true);
            mShowFollowPeople = mSharePref.getBoolean("showFollowPeople", true);
            mFetchFirstUseData = mSharePref.getBoolean("fetchFirstUseData", true);
            Log.d(TAG, "setFirstUseTile(), mShowPostVideo: "+mShowPostVideo+", mShowFollowPeople: "+mShowFollowPeople+", mFetchFirstUseData: "+mFetchFirstUseData);
        }
        if (mFetchFirstUseData) {
            fetchFirstUseTileData();
        }else {
            if (mShowPostVideo || mShowFollowPeople) {
                addFirstUseHeaderView();
            }else {
                updateHeaderView();
            }
        }
    }

    private void fetchFirstUseTileData() {
        // Without a context nothing happens, and mFetchFirstUseData stays true for the next setup.
        if (mContext == null) {
            Log.d(TAG, "fetchFirstUseTileData(), mContext == null");
            return;
        }
        ActionBarHelper.setLoadingViewVisibility(mActivity, View.VISIBLE);
        // The list stays hidden behind the action bar spinner until one of the three callbacks
        // below restores it.
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
        Gateways.getProfileGateway(mContext).getMyProfile(new ProfileListener() {
            @Override
            public void onComplete(ProfileItem rtnProf) {
            // An early return here leaves the list hidden and the fetch flag true, so the next
            // setup fetches again.
            if (!isResumed()) {
                Log.d(TAG, "getProfileGateway onComplete: current fragment is not resumed, return.");
                return;
            }
            if (rtnProf != null) {
                Log.d(TAG, "getClbCount: "+rtnProf.getClbCount()+", getFollowingCount: "+rtnProf.getFollowingCount());
                // Counts can only switch a tile off. Example: 0 posts and 3 followed users keep
                // the post tile but hide the follow tile and store showFollowPeople=false.
                if (mShowPostVideo) {
                    mShowPostVideo = rtnProf.getClbCount() < 1 ? true : false;
                    if (!mShowPostVideo) {
                        setSharedPreferencesValue("showPostVideo", mShowPostVideo);
                    }
                }
                if (mShowFollowPeople) {
                    mShowFollowPeople = rtnProf.getFollowingCount() < 1 ? true : false;
                    if (!mShowFollowPeople) {
                        setSharedPreferencesValue("showFollowPeople", mShowFollowPeople);
                    }
                }
                if (mShowPostVideo || mShowFollowPeople){
                    addFirstUseHeaderView();
                }
            }
            // Set even when the profile is null, so the count fetch happens at most once per
            // account after a completed call.
            mFetchFirstUseData = false;
            setSharedPreferencesValue("fetchFirstUseData", mFetchFirstUseData);
            if (mListView != null) {
                mListView.setVisibility(View.VISIBLE);
            }
            ActionBarHelper.setLoadingViewVisibility(mActivity, View.GONE);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "fetchFirstUseTileData(), onError()");
                // On failure the tiles keep their stored flags and the fetch flag stays true, so
                // counts are checked on a later setup.
                if (mShowPostVideo || mShowFollowPeople) {
                    addFirstUseHeaderView();
                }
                if (mListView != null) {
                    mListView.setVisibility(View.VISIBLE);
                }
                ActionBarHelper.setLoadingViewVisibility(mActivity, View.GONE);
            }

            @Override
            public void onServerMessage(int errorCode, String errorMessage) {
                if (mShowPostVideo || mShowFollowPeople) {
                    addFirstUseHeaderView();
                }
                if (mListView != null) {
                    mListView.setVisibility(View.VISIBLE);
                }
                ActionBarHelper.setLoadingViewVisibility(mActivity, View.GONE);
                if (mActivity != null) {
                    // Server codes 4, 5 and 6 each open their own dialog; any other code only
                    // restores the list and spinner.
                    if (4 == errorCode) {
                        CommonUtils.showServerErrorDialog(mActivity);
                    } else if (5 == errorCode) {
                        CommonUtils.showVersionUpgradeDialog(mActivity);
                    } else if (6 == errorCode) {
                        CommonUtils.showAccountBannedDialog(mActivity);
                    }
                }
            }
        });
    }

    /**
     * apply() writes in the background; the in-memory fields set before each call are what the
     * current screen uses.
     */
    final void setSharedPreferencesValue(final String key, final boolean value) {
        if (mSharePref != null) {
            SharedPreferences.Editor editor = mSharePref.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public void enableScrollOnTop(boolean bHasNewPost) {
        // The request is kept until onResume acts on it.
        bEnableScrollOnTop = bHasNewPost;
    }

    final void addFirstUseHeaderView() {

        // Both the context and the activity are needed: the context to inflate and load resources,
        // the activity for theme color and dialogs.
        if(mContext == null || mActivity == null){
            Log.d(TAG,"addFirstUseHeaderView(), mContext or mActivity is null");
            return;
        }

        // A header that already exists can only have tiles hidden via updateHeaderView; tiles are
        // only ever made visible during the first inflation.
        if (mFirstUseHeaderView != null){
            updateHeaderView();
        }else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null && mListView != null){
                Log.d(TAG,"mFirstUseHeaderView == null, init header view.");
                mFirstUseHeaderView = inflater.inflate(R.layout.first_use_header_view, null);

                mPostVideoView = (RelativeLayout)mFirstUseHeaderView.findViewById(R.id.postVideoTile);
                mFollowPeopleView = (RelativeLayout)mFirstUseHeaderView.findViewById(R.id.followPeopleTile);
                mTileGap = mFirstUseHeaderView.findViewById(R.id.tile_gap);

                // Strip width is 14.7% of the screen width, truncated; for example 1080 px gives
                // 158 px.
                final int stripWidth = (int)(mContext.getResources().getDisplayMetrics().widthPixels*0.147f);
                final RelativeLayout.LayoutParams stripLayoutParams = new RelativeLayout.LayoutParams(stripWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                stripLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                // The close button gets the same width as the strip but sits on the right edge.
                final RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(stripWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                if (mShowPostVideo) {
                    if (mPostVideoView != null){
                        mPostVideoView.setVisibility(View.VISIBLE);
                        mPostVideoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Posting needs a connection; without one only the disconnected
                                // dialog shows.
                                if(!isNetworkConnected()){
                                    NetworkTools.showNetworkDisconnectedDialog(mActivity, true);
                                    return;
                                }
                                if(mCreateFeedHelper == null){
                                    mCreateFeedHelper = new IntentHelper.CreateNewFeedHelper(getActivity());
                                }
                                mCreateFeedHelper.createNewFeed();
                            }
                        });
                    }

                    TextView postVideoTitle = (TextView)mFirstUseHeaderView.findViewById(R.id.video_title);
                    if (postVideoTitle != null) postVideoTitle.setText(getString(R.string.post_video_title));

                    TextView postVideoSubTitle = (TextView)mFirstUseHeaderView.findViewById(R.id.video_subtitle);
                    if (postVideoSubTitle != null) postVideoSubTitle.setText(getString(R.string.post_video_subtitle));

                    ImageView vhIcon = (ImageView)mFirstUseHeaderView.findViewById(R.id.video_icon);
                    if (vhIcon != null) {
                        final Drawable drawable = mContext.getResources().getDrawable(R.drawable.vh_icon);
                        if (null != drawable) {
                            // SRC_ATOP tints only the icon's opaque pixels with the theme color.
                            drawable.setColorFilter(ThemeColorUtils.getMultiplyColor(mActivity), PorterDuff.Mode.SRC_ATOP);
                            vhIcon.setImageDrawable(drawable);
                        }
                    }

                    View stripBgView = mFirstUseHeaderView.findViewById(R.id.video_image);
                    if (stripBgView != null) {
                        stripBgView.setLayoutParams(stripLayoutParams);
                    }

                    HtcImageButton postVideoClose = (HtcImageButton)mFirstUseHeaderView.findViewById(R.id.video_close);
                    if (postVideoClose != null) {
                        postVideoClose.setLayoutParams(buttonLayoutParams);
                        // Closing a tile is permanent for the account, because false is stored and
                        // setFirstUseTile never restores it.
                        postVideoClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mShowPostVideo = false;
                                setSharedPreferencesValue("showPostVideo", mShowPostVideo);
                                updateHeaderView();
                            }
                        });
                    }
                }else {
                    if (mPostVideoView != null) mPostVideoView.setVisibility(View.GONE);
                }

                if (mShowFollowPeople) {
                    if (mFollowPeopleView != null) {
                        mFollowPeopleView.setVisibility(View.VISIBLE);
                        mFollowPeopleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mContext == null) {
                                    Log.e(TAG, "onClick FollowPeople tile, mContext is null");
                                    return;
                                }
                            }
                        });
                    }
                    TextView followPeopleTitle = (TextView)mFirstUseHeaderView.findViewById(R.id.people_title);
                    if (followPeopleTitle != null) followPeopleTitle.setText(getString(R.string.follow_people_title));

                    TextView followPeopleSubTitle = (TextView)mFirstUseHeaderView.findViewById(R.id.people_subtitle);
                    if (followPeopleSubTitle != null) followPeopleSubTitle.setText(getString(R.string.follow_people_subtitle));

                    ImageView followPeopleIcon = (ImageView)mFirstUseHeaderView.findViewById(R.id.people_icon);
                    if (followPeopleIcon != null) {
                        final Drawable drawable = mContext.getResources().getDrawable(R.drawable.follow_people_icon);
                        if (null != drawable) {
                            drawable.setColorFilter(ThemeColorUtils.getMultiplyColor(mActivity), PorterDuff.Mode.SRC_ATOP);
                            followPeopleIcon.setImageDrawable(drawable);
                        }
                    }

                    View stripBgView = mFirstUseHeaderView.findViewById(R.id.people_image);
                    if (stripBgView != null) {
                        stripBgView.setLayoutParams(stripLayoutParams);
                    }

                    HtcImageButton followPeopleClose = (HtcImageButton)mFirstUseHeaderView.findViewById(R.id.people_close);
                    if (followPeopleClose != null) {
                        followPeopleClose.setLayoutParams(buttonLayoutParams);
                        followPeopleClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mShowFollowPeople = false;
                                setSharedPreferencesValue("showFollowPeople", mShowFollowPeople);
                                updateHeaderView();
                            }
                        });
                    }
                }else {
                    if (mFollowPeopleView != null) mFollowPeopleView.setVisibility(View.GONE);
                }
                // The gap separates the two tiles, so it shows only when both are visible.
                if (mTileGap != null) {
                    if (mShowPostVideo && mShowFollowPeople) {
                        mTileGap.setVisibility(View.VISIBLE);
                    }else {
                        mTileGap.setVisibility(View.GONE);
                    }
                }
                // The header is added at most once per list view.
                if (mListView.getHeaderViewsCount() < 1) {
                    // On API 18 and lower, ListView only accepts a header before its adapter is
                    // set, so the adapter is detached and then reattached around addHeaderView.
                    if (Build.VERSION.SDK_INT <= 18) {
                        mListView.setAdapter(null);
                    }
                    mListView.addHeaderView(mFirstUseHeaderView);
                    if (Build.VERSION.SDK_INT <= 18) {
                        mListView.setAdapter(mAdapter);
                    }
                }
            }
        }
    }

    /**
     * Only hides tiles: with both flags off the whole header is removed and the empty view may
     * return; with one off, that tile and the gap are hidden; with both on nothing changes.
     */
    protected void updateHeaderView() {
        Log.d(TAG, "updateHeaderView(), mShowPostVideo: "+mShowPostVideo+", mShowFollowPeople: "+mShowFollowPeople);
        if (!mShowPostVideo && !mShowFollowPeople) {
            if (mListView != null)  mListView.removeHeaderView(mFirstUseHeaderView);
            // The empty view is only set up once a feed list has arrived.
            if (mList != null) {
                setupEmptyView();
            }
        }else if (mShowPostVideo && !mShowFollowPeople) {
            if (mFollowPeopleView != null) mFollowPeopleView.setVisibility(View.GONE);
            if (mTileGap != null) mTileGap.setVisibility(View.GONE);
        }else if (!mShowPostVideo && mShowFollowPeople) {
            if (mPostVideoView != null) mPostVideoView.setVisibility(View.GONE);
            if (mTileGap != null) mTileGap.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean fetchHeadFeeds() {
        boolean result  = false;
        Log.d(TAG, "fetchHeadFeeds(), mIsHeadFeedUpdating: "+mIsHeadFeedUpdating);
        // While a head refresh is outstanding, further requests return false and start nothing.
        if (mIsHeadFeedUpdating == true) {
            return result;
        } else {
            // The guard is set only when the base class reports that a fetch actually started.
            result = super.fetchHeadFeeds();
            if (result) {
                mIsHeadFeedUpdating = true;
            }
            return result;
        }

    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View v =  super.initView(inflater);

        // The welcome text starts hidden and is added to the list's parent, so it is shown in
        // place of the list rather than inside it.
        if (mEmptyView != null) {
            mEmptyView.setText(R.string.welcome_to_zero);
            mEmptyView.setVisibility(View.GONE);

            if (mListView != null) {
                ((ViewGroup)mListView.getParent()).addView(mEmptyView);
            }
        }

        // The more item is added at creation when a footer is expected, before any feed data
        // arrives.
        if (mHasFooterView) {
            Log.d(TAG, "initView, add more item");
            showMoreItem(true);
        }

        return v;
    }

    @Override
    protected void setup(View v) {
        super.setup(v);

        if (null != mListView) {
            // The sliding button is enabled only when the action bar exists and the host is the
            // main activity.
            final ActionBarExt ab = ActionBarHelper.setActionBarTitle(mActivity, R.string.global_string_app_name);

            if (null != ab) {
                mAbCotainer = ab.getCustomContainer();

                if (mActivity instanceof ZeroMainActivity) {
                    ((ZeroMainActivity) mActivity).enableSlidingButton();
                }
            }

            // Pull-down events map onto the base class refresh steps: reaching the boundary,
            // finishing (which refreshes the feed), cancelling, and rotating the container as the
            // pull gap changes.
            mListView.setOnPullDownListener(new OnPullDownListener() {

                @Override
                public void onPullDownToBoundary() {
                    Log.d(TAG, "listview onPullDownToBoundary");
                    pullDownToBoundary();
                }

                @Override
                public void onPullDownRelease() {
                    // no impl.
                }

                @Override
                public void onPullDownFinish() {
                    Log.d(TAG, "listview onPullDownFinish");
                    pullDownRefreshFeed();
                }

                @Override
                public void onPullDownCancel() {
                    Log.d(TAG, "listview onPullDownCancel");
                    cancelPullDown();
                }

                @Override
                public void onGapChanged(int gap, int limit) {
                    Log.d(TAG, "listview onGapChanged");
                    setContainerRotation(gap, limit);
                }

            });
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean isForeground() {
        // Always true for this fragment.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt from home_menu each time so items are never duplicated.
        if (null != menu) {
            menu.clear();
        }
        if (inflater != null) {
            inflater.inflate(R.menu.home_menu, menu);
        }

        // debug
        try {
            retrieveEnvSetting();
            if (mHasEnvSet) {
                menu.add(Menu.FIRST, 1, 0, "Env Set");
                menu.add(Menu.FIRST, 2, 0, "Reset Intro");
                menu.add(Menu.FIRST, 3, 0, "Detail Test");
            }
        } catch (Exception e) {
        }
        // !debug

        super.onCreateOptionsMenu(menu, inflater);
    }

    // zero.debug
    private void retrieveEnvSetting() throws IOException {
        // Runs getprop and reads only the first line of its output; an exact "true" enables the
        // extra items and anything else disables them.
        Process p = Runtime.getRuntime().exec("getprop zero.debug");

        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line = in.readLine();

        Log.d(TAG, "[Zero.Debug]::" + line);

        if (line.equals("true")) {
            mHasEnvSet = true;
        } else {
            mHasEnvSet = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handled items return true; unknown ids go to the base class and return its result.
        boolean result = true;

        switch (menuItem.getItemId()) {
            case R.id.menu_create_new_feed:
                // Without a connection the dialog is shown and the item still counts as handled.
                if (!isNetworkConnected()) {
                    NetworkTools.showNetworkDisconnectedDialog(mActivity, true);
                    break;
                }

                if (mCreateFeedHelper == null) {
                    mCreateFeedHelper = new IntentHelper.CreateNewFeedHelper(
                            getActivity());
                }
                mCreateFeedHelper.createNewFeed();
                break;

            // debug
            case 1:
                launchSetting();
                break;
            case 2:
                resetIntro();
                break;
            case 3:
                IntentHelper.launchShareViewer(mContext, "fQYgs14LnjSTkFE1LpseAAA");
                break;
            // !debug

            default:
                result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    // debug
    private void resetIntro() {
        // Writes 0 to the global intro setting and marks the intro to show again for the current
        // account.
        Settings.Global.putInt(mActivity.getContentResolver(), "com.htc.zero.SHARE_INTRODUCTION", 0);
        ZeroSettings.getInstance(mActivity).setShowIntro(true);
    }

    private void launchSetting() {
        // The dialog opens with the server URI currently held by mPrefHelper.
        EnvSettingDialog dlg = EnvSettingDialog.newInstance(mPrefHelper.getServerUri());

        DialogHelper.showDialog(getActivity(), dlg, true);
    }
    // !debug

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up once the activity exists, since it is keyed on the activity.
        mFh = FragmentHelperUtils.getFragmentHelper((Context) mActivity);
    }
}
