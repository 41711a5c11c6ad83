/*
 * Shows the feed of one target account, whose id comes from the "targetAccountId" argument, on top
 * of the generic feed fragment, with a profile feed manager built in onCreate for that id. Feed
 * results arrive through onFeedListReady and onFeedListError, which swap the held list into the
 * adapter, clear its loading state and update the empty view. A background task looks up the
 * signed-in account id whenever the view is created or the fragment resumes with a target id
 * present. The result picks between the "my profile" and general empty text. Lifecycle callbacks
 * pause or resume the media cache and forward foreground changes to the player helper.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.zero.R;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.app.AppValues;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.library.feed.FeedItem;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.FeedManager;
import com.htc.zero.widget.GenericFeedBaseFragment;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class ProfileVideosFragment extends GenericFeedBaseFragment {

    private static final String TAG = String.format("[%s][%s]", AppValues.TAG, ProfileVideosFragment.class.getSimpleName());

    /**
     * Read from the arguments in both onCreate and onCreateView; when null or empty,
     * loadProfileData starts no task.
     */
    private String mTargetAccountId;
    /**
     * Written on the worker thread by loadMyAccountId and read on the UI thread by isMyProfile;
     * null until the task has run.
     */
    private String mMyAccountId;

    // Resolves the signed-in account id off the UI thread, then refreshes the empty view text.
    class LoadProfileDataAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Returns early without touching mMyAccountId if the fragment has no activity yet.
            loadMyAccountId();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the lookup, so the empty view text can be changed here.
            refreshEmptyView();
        }
    }

    @Override
    public void onFeedListReady(List<FeedItem> feedList, boolean hasNextFeedKey, boolean isCache) {
        super.onFeedListReady(feedList, hasNextFeedKey, isCache);
        loadingFeeds = false;
        mHasNextFeedKey = hasNextFeedKey;

        // The previous list object is emptied before the new one replaces it, so nothing keeps
        // showing stale items through it.
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        dumpFeedListInfo(feedList);
        mList = feedList;
        if (mAdapter != null) {
            // The adapter is fed only once it exists; before that, the new list is held in mList
            // alone.
            generateFormattedTime();
            mAdapter.setLoading(false);
            mAdapter.setFeedItemList(mList);
            notifyDataSetChanged();
        }
        // Cached results only log. Hiding the loading indicator, binding the empty view and the
        // "more" item happen only for fresh results.
        if (isCache) {
            Log.d(TAG, String.format("get cached feed list (%s) to display at initial time", feedList != null ? feedList.size() : 0));
        } else {
            ActionBarHelper.setLoadingViewVisibility(mActivity, View.GONE);
            setupEmptyView();
            showMoreItem(mHasNextFeedKey);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated only when an inflater is given; the base call runs either way.
        if (inflater != null) {
            inflater.inflate(R.menu.empty_menu_item, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onFeedListError(String error) {
        // On failure the empty text is recomputed and the adapter leaves its loading state, so the
        // list stops showing a loader.
        super.onFeedListError(error);
        refreshEmptyView();
        if (mAdapter != null) {
            mAdapter.setLoading(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A bundle created here is seen only by the base call, not by the caller.
        if (outState == null) {
            outState = new Bundle();
        }
        // mList must be null or a Serializable list implementation; the cast is checked at
        // runtime.
        outState.putSerializable("collaborate_event", (Serializable) mList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public MediaCacheManager<CacheFeedItem> getMediaCacheManager() {
        return mCacheManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BiUtils.sendBiData("sharefeed", "feed_profile", "enter");
        BiUtils.sendBiData("session", "feed_profile", "onCreate");
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key leaves the id null, which later keeps loadProfileData from starting
            // the lookup.
            mTargetAccountId = arguments.getString("targetAccountId");
        }

        if (getActivity() != null) {
            // The manager is built only while attached to an activity, with this fragment and the
            // target id.
            mFeedManager = FeedManager.getProfileFeedManager(getActivity().getApplicationContext(), this, mTargetAccountId);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View frame = super.onCreateView(inflater, container, savedInstanceState);

        Bundle arguments = getArguments();
        // getString can still return null when the key is absent; the isEmpty check below turns
        // that into an empty title, while the log prints "null".
        String targetAccountName = "";
        if (arguments != null) {
            mTargetAccountId = arguments.getString("targetAccountId");
            targetAccountName = arguments.getString("targetAccountName");
        }
        Log.d(TAG, "check profile of " + targetAccountName + ", id " + mTargetAccountId);

        initActionBar(TextUtils.isEmpty(targetAccountName) ? "" : targetAccountName);

        // Inflated without a parent, so it is not attached to any container here.
        mLoadingView = inflater.inflate(R.layout.htc_zero_loading_item_layout, null);

        if (null != mLoadingView) {
                HtcListItem1LineCenteredText loadingItem = (HtcListItem1LineCenteredText) mLoadingView
                        .findViewById(R.id.htc_list_item_layout_single_line_centered);

                if (null != loadingItem) {
                    String loadingText = mActivity.getString(R.string.zero_loading_text);
                    // Upper-cased with the default locale; a null string is passed through
                    // unchanged.
                    loadingItem.setText((loadingText != null) ? loadingText.toUpperCase(Locale.getDefault()) : loadingText);

                    ProgressBar progressCircle = new ProgressBar(mActivity, null, R.attr.zoe_progress_circle_style);

                    if (null != progressCircle) {
                        // If the drawable cannot be loaded, the error is only logged and the
                        // loading item may be left without the spinner.
                        try {
                            progressCircle.setIndeterminateDrawable(mActivity.getResources().getDrawable(R.drawable.atcg_loading_anim_drawable));
                            progressCircle.setVisibility(View.VISIBLE);
                            progressCircle.setIndeterminate(true);
                            loadingItem.setView(progressCircle);
                        }
                        catch (Exception e) {
                            Log.e(TAG, "Exception: " + e);
                        }
                    }
                }
        }

        // Also called from onResume, so on first display the lookup can start twice.
        loadProfileData();
        return frame;
    }

    private void initActionBar(String title) {
        if (mActivity == null) {
            Log.w(TAG, "initActionBar, mActivity == null");
            return;
        }
        ActionBarHelper.setActionBarTitle(mActivity, title, null);
        // ZeroMainActivity enables its own sliding button; any other activity gets one through the
        // custom action bar container.
        if (mActivity instanceof ZeroMainActivity) {
            ZeroMainActivity zeroMainActivity = ((ZeroMainActivity) mActivity);
            zeroMainActivity.enableSlidingButton();
        } else {
            ActionBarExt actionBarEX = new ActionBarExt(mActivity, mActivity.getActionBar());
            ActionBarContainer container = actionBarEX.getCustomContainer();
            ActionBarHelper.enableSlidingButton(mActivity, container);
        }
    }

    public void loadProfileData() {
        Log.d(TAG, "loadProfileData");
        if (!TextUtils.isEmpty(mTargetAccountId)) {
            new LoadProfileDataAsyncTask().execute();
        } else {
            Log.e(TAG, "launch profile activity without passing target account id");
        }
    }

    /**
     * Meant for the worker thread; an empty id is only logged and makes isMyProfile return false.
     */
    final void loadMyAccountId() {
        if (mActivity == null) {
            Log.w(TAG, "loadMyAccountId, mActivity == null");
            return;
        }

        AccountHelper accountHelper = new AccountHelper(mActivity.getApplicationContext());
        mMyAccountId = accountHelper.getHTCAccountId();
        if (mMyAccountId.isEmpty()) {
            Log.e(TAG, "can not get my account id");
        }
    }

    public boolean isMyProfile() {
        // Example: my id "a1" and target "a1" give true; a null or empty own id gives false even
        // when the target is also empty.
        return TextUtils.isEmpty(mMyAccountId) ? false : mMyAccountId.equals(mTargetAccountId);
    }

    @Override
    public void onResume() {
        // The foreground flag is raised before the base resume here, but lowered after the base
        // pause in onPause.
        onForegroundChanged(true);
        super.onResume();
        BiUtils.sendBiData("session", "feed_profile", "onResume");
        if (mCacheManager != null) {
            mCacheManager.resume();
        }
        loadProfileData();
    }

    @Override
    public void onPause() {
        super.onPause();
        onForegroundChanged(false);
        BiUtils.sendBiData("session", "feed_profile", "onPause");
        if (mCacheManager != null) {
            mCacheManager.pause();
        }
    }

    @Override
    public void onDestroy() {
        BiUtils.sendBiData("session", "feed_profile", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected boolean canGetCachedFeedList() {
        return false;
    }

    @Override
    protected boolean fetchHeadFeeds() {
        // mAdapter is used without a null check, so it must already exist whenever head feeds are
        // fetched.
        mAdapter.setLoading(true);
        return super.fetchHeadFeeds();
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        // The empty view starts hidden and is added as a sibling of the list, so
        // ListView.setEmptyView can toggle it later.
        View frame = super.initView(inflater);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
            LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Bottom margin equals the height of a 16:9 area spanning the screen width
            float dat = (float) 9 / 16;
            // Example: a 1080-pixel-wide screen gives 1080 × 0.5625 = 607.5, truncated to a
            // 607-pixel bottom margin.
            flp.setMargins(0, 0, 0, (int) (getResources().getDisplayMetrics().widthPixels * dat));
            mEmptyView.setLayoutParams(flp);
            if (null != mListView) {
                ViewGroup viewGroup = (ViewGroup) mListView.getParent();
                viewGroup.addView(mEmptyView);
            }
        }
        return frame;
    }

    @Override
    protected void setupEmptyView() {
        if (mListView != null && mEmptyView != null) {
            // In this class this runs only for fresh feed results, so until then the empty view
            // stays hidden.
            mListView.setEmptyView(mEmptyView);
        }
    }

    final void refreshEmptyView() {
        if (mListView != null) {
            // The text depends on the looked-up own id, so before the background task finishes the
            // general wording is used.
            boolean isMyProfile = isMyProfile();
            Log.d(TAG, "refreshEmptyView isMyProfile = " + isMyProfile);
            int id = isMyProfile ? R.string.zero_no_artwork_my_profile : R.string.zero_no_artwork_general_profile;
            if (mEmptyView != null) {
                mEmptyView.setText(id);
            }
        }
    }

    @Override
    protected void setup(View frame) {
        super.setup(frame);
        // Empty text is set here only when a list already exists; otherwise it waits for the task
        // or a feed result.
        if (mList != null) {
            refreshEmptyView();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for use in onCreateView, the action bar setup and the background lookup.
        mActivity = activity;
    }

    @Override
    public void onForegroundChanged(boolean isForeground) {
        super.onForegroundChanged(isForeground);
        // Reads isForeground() after the base call rather than the argument, then resumes or
        // pauses the player helper if one exists.
        if (isForeground()) {
            if (null != mZoePlayerHelper) {
                mZoePlayerHelper.onFragmentResume();
            }
        } else {
            if (null != mZoePlayerHelper) {
                mZoePlayerHelper.onFragmentPause();
            }
        }
    }
}
