/*
 * Shows people the user may follow, found either from phone contacts or from Facebook friends, and
 * lets the user follow them one at a time or all at once. onCreate loads the icons, starts the
 * account-id lookup, starts the friends query for the chosen source and creates the avatar cache
 * manager. Query results reach mOnFriendsListReadyListener, which fills the adapter and the
 * follow-all header. Loading views show while mIsGetFriendsListFromServerFinished is false and are
 * hidden by results, errors and onPause. mActivity is set in onAttach and cleared in onDetach, and
 * most callbacks check it so that work finishing after detach does nothing.
 */
package com.htc.zero.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.activity.FindFriendsActivity;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.app.AppValues;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.dialogs.GeneralDialogFragment;
import com.htc.zero.fragment.helper.FragmentHelper;
import com.htc.zero.fragment.helper.FragmentHelper;
import com.htc.zero.gateway.FindFriendsListener;
import com.htc.zero.gateway.ServerApi;
import com.htc.zero.gateway.ProfileUpdateListener;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.social.FacebookWrapper;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.ContentUtils;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.OnFollowTaskCompleteListener;
import com.htc.zero.widget.NetworkMonitorBaseFragment;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FindFriendsFragment extends NetworkMonitorBaseFragment {
    static final String TAG = String.format("[%s][%s]", AppValues.TAG, FindFriendsFragment.class.getSimpleName());
    /**
     * Set in onAttach and null after onDetach; most methods and callbacks return early while it is
     * null.
     */
    Activity mActivity = null;
    private ViewGroup mContainer = null;
    private ActionBarContainer mAbCotainer;
    private HtcEmptyView mEmptyView = null;
    private View mHeadMessageView = null;
    private Button mBtnFollowAll;
    HtcListView mListView = null;
    Drawable mCheckIcon;
    Drawable mAddIcon;
    FindFriendsFragment$FindFriendsAdapter mAdapter = null;
    /**
     * Created on the first contact query and reused for retries.
     */
    private AsyncQueryHandler mQueryHandler = null;
    /**
     * Created in onCreate only when an activity is attached; released and set to null in
     * onDestroy.
     */
    MediaCacheManager<CacheFeedItem> mCacheManager = null;
    /**
     * First visible row as last reported by the scroll listener; -1 until the first onScroll.
     */
    int mStartIndex = -1;
    /**
     * Last scroll state passed to the cache manager; -1 so that the first real state differs.
     */
    int mScrollState = -1;
    // 0: phone contacts, 1: Facebook
    private int mSource = 0;
    /**
     * False while a friends query is running; onResume and initView show the loading views only
     * while it is false.
     */
    boolean mIsGetFriendsListFromServerFinished = false;
    /**
     * Guards showLoadingViews and hideLoadingViews so the empty view is added once per show and
     * removed once per hide.
     */
    private boolean mIsLoadingViewShown = false;
    String mHtcAccount = null;
    /**
     * Set when the user chose to open network settings; the next onStart clears it and opens the
     * find-friends guide instead.
     */
    private boolean mGoToNetworkSettings = false;
    /**
     * True while at least one listed person is Unfollowing; it picks both the header label and
     * what a follow-all tap does.
     */
    boolean mbFollowAll = true;
    Drawable mDefaultDrawable = null;

    /**
     * Each listener holds this fragment and reads its package-private fields directly.
     */
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new FindFriendsFragment$PreDrawListener(this);
    AbsListView.OnScrollListener mOnScrollListener = new FindFriendsFragment$ScrollListener(this);
    private com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener mBitmapRetrieverListener = new FindFriendsFragment$BitmapRetrieverListener(this);
    FindFriendsListener mOnFriendsListReadyListener = new FindFriendsFragment$FriendsListReadyListener(this);

    /**
     * Clears the finished flag first so the loading views stay up until the query handler's result
     * path ends.
     */
    private void asyncQueryContact() {
        if (mActivity != null) {
            mIsGetFriendsListFromServerFinished = false;
            if (mQueryHandler == null) {
                mQueryHandler = new FindFriendsFragment$ContactQueryHandler(FindFriendsFragment.this, mActivity.getContentResolver());
            }
            // Token 0 is the only token FindFriendsFragment$ContactQueryHandler handles; rows are
            // sorted by sort_key, ignoring case.
            ContentUtils.startQueryContact(mActivity, mQueryHandler, 0, null, ContentUtils.CONTACT_COLUMNS,
                    ContentUtils.getContactQuerySelection(mActivity), null, "sort_key COLLATE NOCASE ASC ");
        }
    }

    /**
     * Chains asynchronous steps: Facebook login, then this user's Facebook id, then updateID(1,
     * id) on the server, then the Facebook friend list, then GeneralSync(1, list), whose result
     * reaches mOnFriendsListReadyListener. Each step checks mActivity again because the fragment
     * can detach in between. Errors from getMyID and updateID go to the same listener. A cancelled
     * login, or a friend-list callback with ret false, ends the chain without calling the
     * listener.
     */
    private void asyncQueryFacebook() {
        if (mActivity != null) {
            FacebookWrapper.Login(mActivity, new com.htc.zero.social.LoginCallback() {

                @Override
                public void onComplete() {
                    if (mActivity != null) {
                        FacebookWrapper.getMyID(mActivity, new com.htc.zero.social.MyIdCallback() {

                            @Override
                            public void onComplete(String result, boolean ret) {
                                if (mActivity != null) {
                                    ServerApi.getInstance(mActivity.getApplicationContext()).updateID(
                                            1, result, new ProfileUpdateListener() {

                                                @Override
                                                public void onComplete() {
                                                    if (mActivity != null) {
                                                        FacebookWrapper.getFriendList(mActivity, new com.htc.zero.social.FriendListCallback() {

                                                            @Override
                                                            public void onComplete(List<String> list, boolean ret) {
                                                                if (ret && mActivity != null) {
                                                                    ServerApi.getInstance(mActivity.getApplicationContext()).GeneralSync(
                                                                            1, list,
                                                                            mOnFriendsListReadyListener);
                                                                }

                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onError(String msg) {
                                                    mOnFriendsListReadyListener.onError(msg);
                                                }

                                                @Override
                                                public void onServerMessage(int messageId, String msg) {
                                                    mOnFriendsListReadyListener.onServerMessage(messageId, msg);

                                                }
                                            });
                                }

                            }

                            @Override
                            public void onError(String msg) {
                                mOnFriendsListReadyListener.onError(msg);

                            }
                        });
                    }
                }

                @Override
                public void onCancel() {
                }
            }, true);
            // Cleared once login has started, so the loading views show until the listener
            // reports.
            mIsGetFriendsListFromServerFinished = false;
        }
    }

    /**
     * The id fills mHtcAccount when the task completes; follow taps read it from there.
     */
    private void asyncGetHtcAccountId() {
        if (mActivity != null) {
            new FindFriendsFragment$AsyncQueryHtcAccountTask(FindFriendsFragment.this).execute(mActivity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All setup needs an attached activity, and onAttach runs before onCreate.
        if (mActivity != null) {

            mCheckIcon = getResources().getDrawable(R.drawable.follow_check_icon);
            mAddIcon = getResources().getDrawable(R.drawable.follow_add_icon);

            mDefaultDrawable = getResources().getDrawable(R.drawable.default_avatar);

            setHasOptionsMenu(false);

            asyncGetHtcAccountId();

            if (getArguments() != null) {
                // A source argument ending in facebook selects the Facebook path and sets mSource
                // to 1; any other value, or no arguments, queries contacts.
                String source = getArguments().getString("source");
                if (source.endsWith("facebook")) {
                    mSource = 1;
                    asyncQueryFacebook();
                }
                else {
                    asyncQueryContact();
                }
            }
            else {
                asyncQueryContact();
            }

            // The adapter, created when results arrive, registers its cache data provider only if
            // this manager exists by then.
            if (mCacheManager == null) {
                mCacheManager = new MediaCacheManager<CacheFeedItem>(mActivity, null, null);
                mCacheManager.setMaxDecodeLevel(1);
                // Set 115 is the id CacheDataProvider.getCacheSetID returns for every row.
                mCacheManager.addCacheSet(115);
                mCacheManager.setOnBitmapRetrieverListener(mBitmapRetrieverListener);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(inflater);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // The cache runs only between onResume and onPause, and the loading views follow the same
        // span while the query is unfinished.
        if (mCacheManager != null) {
            mCacheManager.resume();
        }
        if (!mIsGetFriendsListFromServerFinished)
            showLoadingViews();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if (mCacheManager != null) {
            mCacheManager.pause();
        }
        // Paired with onResume, so returning to the fragment shows the loading views again only if
        // the query is still running.
        hideLoadingViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onActivityResult just before network settings open; on return, opens the guide in
        // whichever of the two host activities is showing this fragment.
        if (mGoToNetworkSettings) {
            mGoToNetworkSettings = false;
            Activity activity = getActivity();
            if (activity instanceof FindFriendsActivity) {
                ((FindFriendsActivity) activity).showFindFriendsGuideFragment();
            }
            else if (activity instanceof ZeroMainActivity) {
                FragmentHelper fragmentHelper = ((ZeroMainActivity) activity).getFragmentHelper();
                if (fragmentHelper != null) {
                    fragmentHelper.startFragment(FragmentHelper.FragmentTag.FindFriendsGuide, null, true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Set to null after release so the adapter and listeners find no manager and skip cache
        // work.
        if (mCacheManager != null) {
            mCacheManager.release();
            mCacheManager = null;
        }
        if (!mIsGetFriendsListFromServerFinished)
            hideLoadingViews();
        // Lets the Facebook wrapper tear down its own state as this fragment is destroyed.
        FacebookWrapper.onDestroy();
        super.onDestroy();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Request codes match the target codes given to dialogs: 1 from
        // showNetworkNotAvailableDialog, 2 from showUploadAddressFailDialog.
        switch (requestCode) {
            case 1:
                if (Activity.RESULT_OK == resultCode) {
                    mGoToNetworkSettings = true; // will go to network settings
                    Intent intent = IntentHelper.getNetworkSetttingsLaunchIntent();
                    startActivity(intent);
                }
                break;
            case 2:
                if (Activity.RESULT_OK == resultCode) {
                    // A retry checks connectivity first, then repeats the query for the current
                    // source, with any mSource other than 0 or 1 falling back to contacts, and
                    // shows the loading views.
                    if (!isNetworkConnected()) {
                        showNetworkNotAvailableDialog();
                    }
                    else {
                        if (mSource == 0) {
                            asyncQueryContact();
                        }
                        else if (mSource == 1) {
                            asyncQueryFacebook();
                        }
                        else {
                            asyncQueryContact();
                        }
                        showLoadingViews();
                    }
                }
                break;
        }
    }

    private View initView(LayoutInflater inflater) {
        if (inflater == null) {
            Log.d(TAG, "initView: inflater is null");
            return null;
        }
        // The container and list are inflated once and kept, so a later onCreateView returns the
        // same view tree.
        if (mContainer == null) {
            mContainer = (ViewGroup) inflater.inflate(R.layout.follower_list_page, null);
            mListView = (HtcListView) mContainer.findViewById(R.id.listview);

            if (mListView != null) {
                mListView.setOnScrollListener(mOnScrollListener);
            }
        }
        // Inside FindFriendsActivity the footer offers skip until results arrive, when the friends
        // listener switches it to done.
        if (mActivity instanceof FindFriendsActivity) {
            ActionBarHelper.setActionBarTitle(mActivity, R.string.find_friends_title);
            ((FindFriendsActivity) mActivity).setFooterButtonText(R.string.find_friends_skip, "skip");
        }
        else if (mActivity instanceof ZeroMainActivity) {
            if (mSource == 0) {
                ActionBarHelper.setActionBarTitle(mActivity, R.string.find_friends_contacts_title);
            }
            else if (mSource == 1) {
                ActionBarHelper
                        .setActionBarTitle(mActivity, R.string.find_friends_facebook_title);
            }
            ActionBarHelper.enableBackKey(mActivity, true);
        }
        // Covers the case where the query started in onCreate before the container existed, so
        // onResume's show had nothing to add the empty view to yet.
        if (!mIsGetFriendsListFromServerFinished)
            showLoadingViews();
        return mContainer;
    }

    /**
     * Returns the avatar ImageView of a list row, or null for a null row or a row without that
     * view.
     */
    final ImageView findPhotoView(View targetView) {
        if (targetView == null) {
            return null;
        }
        View v = targetView.findViewById(R.id.item_tile_image);
        if (v instanceof ImageView) {
            return (ImageView) v;
        }
        return null;
    }

    /**
     * Called after each adapter refresh; the listener removes itself on the next pre-draw, so it
     * fires once per refresh.
     */
    final void addPreDrawHandler() {
        if ((mOnPreDrawListener != null) && (mListView != null)) {
            ViewTreeObserver observer = mListView.getViewTreeObserver();
            if (observer != null) {
                observer.addOnPreDrawListener(mOnPreDrawListener);
            }
        }
    }

    final void showFriendsNotFoundDialog() {
        if (mActivity != null) {
            Log.d(TAG, "showFriendsNotFoundDialog");
            GeneralDialogFragment prompt = GeneralDialogFragment
                    .newInstance(3);
            DialogHelper.showDialog(mActivity, prompt, true);
        }
    }

    final void showUploadAddressFailDialog() {
        if (mActivity != null) {
            Log.d(TAG, "showUploadAddressFailDialog");
            GeneralDialogFragment prompt = GeneralDialogFragment
                    .newInstance(2);
            // Target request code 2 routes the dialog's result to the retry branch of
            // onActivityResult.
            prompt.setTargetFragment(FindFriendsFragment.this, 2);
            DialogHelper.showDialog(mActivity, prompt, true);
        }
    }

    private void showNetworkNotAvailableDialog() {
        Log.d(TAG, "showNetworkNotAvailableDialog");
        GeneralDialogFragment prompt = GeneralDialogFragment
                .newInstance(1);
        // Target request code 1 routes the dialog's result to the network-settings branch of
        // onActivityResult.
        prompt.setTargetFragment(FindFriendsFragment.this, 1);
        DialogHelper.showDialog(getActivity(), prompt, true);
    }

    /**
     * Creates the empty view once, with text chosen by mSource, and adds it to the container on
     * each show; hideLoadingViews removes it, and mIsLoadingViewShown prevents a second add.
     */
    private void showLoadingViews() {
        if ((mActivity != null) && (!mIsLoadingViewShown)) {
            mIsLoadingViewShown = true;
            if (mContainer != null) {
                if (mEmptyView == null) {
                    mEmptyView = new HtcEmptyView(mActivity);
                    if (mSource == 0) {
                        mEmptyView.setText(R.string.find_friends_empty);
                    }
                    else if (mSource == 1) {
                        mEmptyView.setText(R.string.find_friends_empty_network);
                    }
                    mEmptyView.setVisibility(View.VISIBLE);
                }

                mContainer.addView(mEmptyView);
            }

            if (mHeadMessageView != null) {
                mHeadMessageView.setVisibility(View.GONE);
            }

            if (mListView != null) {
                // The list stays hidden until the friends listener makes it visible with results;
                // hideLoadingViews does not restore it.
                mListView.setVisibility(View.GONE);
            }

            if (mAbCotainer == null) {
                ActionBarHelper.setLoadingViewVisibility(mActivity, View.VISIBLE);
            }
            else {
                mAbCotainer.setProgressVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only undoes a matching show; the list and header visibility are left for the results
     * listener to set.
     */
    final void hideLoadingViews() {
        if ((mActivity != null) && (mIsLoadingViewShown)) {
            mIsLoadingViewShown = false;
            Activity activity = mActivity;
            if (mAbCotainer == null) {
                ActionBarHelper.setLoadingViewVisibility(activity, View.GONE);
            }
            else {
                mAbCotainer.setProgressVisibility(View.GONE);
            }
            if (mContainer != null) {
                if (mEmptyView != null) {
                    mContainer.removeView(mEmptyView);
                }
            }
        }
    }

    /**
     * Builds the header above the list: a message with the number of people, and a tinted
     * follow-all button whose label and action depend on mbFollowAll, then adds it as a list
     * header. It needs mActivity and mListView, which the friends listener has checked. The click
     * handler keeps this same list, the one the adapter holds, so it sees statuses changed by row
     * taps.
     */
    final void setFollowAllButtonVisible(final ArrayList<FindFriendsFragment$ViewData> list) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        if (inflater != null) {

            mHeadMessageView = inflater.inflate(R.layout.find_friends_header, mListView, false);

            TextView txtMsg = (TextView) mHeadMessageView.findViewById(R.id.tvMessage);
            // Example: a list of 12 people formats 12 into the header message.
            txtMsg.setText(String.format(mActivity.getResources().getString(R.string.find_friends_header_message,
                    list.size())));

            mBtnFollowAll = (Button) mHeadMessageView.findViewById(R.id.btnFollowall);
            mBtnFollowAll.setTextColor(getResources().getColor(2131361830));

            mBtnFollowAll.setTextAppearance(mActivity, R.style.FindFriendsFollowAllText);
            Drawable d = mActivity.getResources().getDrawable(R.drawable.find_friends_follow_all_icon);
            // mutate gives this drawable its own state, so the color filter does not change other
            // drawables loaded from the same resource.
            d.mutate().setColorFilter(com.htc.zero.utils.ThemeColorUtils.getMultiplyColor(mActivity), PorterDuff.Mode.SRC_IN);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                com.htc.zero.utils.ThemeColorUtils.setTintedBackground(mActivity, mBtnFollowAll, d);
            }
            else {
                mBtnFollowAll.setBackground(d);
            }
            updateFollowAllButton(list);
            mBtnFollowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With mbFollowAll true, starts one follow task per Unfollowing person;
                    // otherwise one unfollow task per Following person, while Requested and You
                    // entries are left alone. For 3 Unfollowing and 2 Following people, a tap
                    // starts 3 follow tasks. Each success updates that entry and refreshes the
                    // adapter, whose getView recomputes the label.
                    if (mAdapter != null) {
                        final int count = list.size();
                        if (mbFollowAll) {
                            for (int i = 0; i < count; i++) {
                                final FindFriendsFragment$ViewData vd = list.get(i);
                                if (vd.followStatus == FindFriendsFragment$ViewData$FollowStatus.Unfollowing) {
                                    FollowTaskHelper.executeFollowTask(mHtcAccount, vd.id, mActivity, new OnFollowTaskCompleteListener() {

                                        @Override
                                        public void onComplete(String followerId, String followeeId,
                                                FollowTaskHelper.TaskResult taskResult) {
                                            if (!isResumed()) {
                                                Log.d(TAG,
                                                        "executeFollowTask onComplete: current fragment is not resumed, return.");
                                                return;
                                            }

                                            if (taskResult == null) {
                                                Log.d(TAG, "executeFollowTask.onComplete: taskResult is null");
                                                return;
                                            }
                                            if (taskResult.isSuccess()) {
                                                CommonUtils.setHasFollowedPeople(mActivity);
                                                vd.setFollowStatus(taskResult.getStatus());
                                                if (mAdapter != null) {
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            for (int i = 0; i < count; i++) {
                                final FindFriendsFragment$ViewData vd = list.get(i);
                                if (vd.followStatus == FindFriendsFragment$ViewData$FollowStatus.Following) {
                                    FollowTaskHelper.executeUnfollowTask(mHtcAccount, vd.id, mActivity, new OnFollowTaskCompleteListener() {

                                        @Override
                                        public void onComplete(String followerId, String followeeId,
                                                FollowTaskHelper.TaskResult taskResult) {
                                            if (!isResumed()) {
                                                Log.d(TAG,
                                                        "executeUnfollowTask onComplete: current fragment is not resumed, return.");
                                                return;
                                            }

                                            if (taskResult == null) {
                                                Log.d(TAG, "executeUnfollowTask.onComplete: taskResult is null");
                                                return;
                                            }
                                            if (taskResult.isSuccess()) {
                                                vd.setFollowStatus(taskResult.getStatus());
                                                if (mAdapter != null) {
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            });
            mListView.addHeaderView(mHeadMessageView);
        }
    }

    /**
     * Called once when the header is built and again from getView for each bound row.
     */
    final void updateFollowAllButton(List<FindFriendsFragment$ViewData> list) {
        checkShowFolloAll(list);
        if (mbFollowAll) {
            mBtnFollowAll.setText(R.string.find_friends_follow_all);
        }
        else {
            mBtnFollowAll.setText(R.string.find_friends_following_all);
        }
    }

    /**
     * Sets the flag true at the first Unfollowing entry. Following, Requested, Unfollowing gives
     * true; Following, Requested gives false, so the label reads following-all; an empty list also
     * gives false.
     */
    private void checkShowFolloAll(List<FindFriendsFragment$ViewData> list) {
        for (FindFriendsFragment$ViewData vd : list) {
            if (vd.followStatus == FindFriendsFragment$ViewData$FollowStatus.Unfollowing) {
                mbFollowAll = true;
                return;
            }
        }
        mbFollowAll = false;
    }
}
