/*
 * Shows a list of participants passed in through the fragment arguments, loads their avatars
 * through a scroll-aware media cache, and lets the user follow or unfollow each one. Rows talk to
 * the fragment by posting messages to mUIUpdateHandler. Follow and unfollow run as asynchronous
 * tasks whose successful results are recorded in mParticipantFollowingStatusMap, copied onto the
 * contacts, and followed by a list refresh. The cache manager is built in onCreate using the
 * activity saved in onAttach, is resumed and paused with the fragment, and is released in
 * onDestroy. When the user presses back in the action bar, getResult hands the participant list
 * and the status map back to the host activity.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.content.Intent;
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

import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.activity.ContactPickerGeneric;
import com.htc.zero.adapter.AllParticipantsAdapter;
import com.htc.zero.app.AppValues;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.utils.OnFollowTaskCompleteListener;
import com.htc.zero.utils.settings.ZeroSettings;
import com.htc.zero.widget.NetworkMonitorBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllParticipantsFragment extends NetworkMonitorBaseFragment {

    static final String TAG = String.format("[%s][%s]", AppValues.TAG, AllParticipantsFragment.class.getSimpleName());

    /**
     * Built once in onCreate and set to null in onDestroy, so every callback below checks it for
     * null before use.
     */
    MediaCacheManager<CacheFeedItem> mCacheManager = null;

    HtcListView mListView = null;
    AllParticipantsAdapter mAdapter = null;
    /**
     * Holds the first visible row reported by onScroll. onScrollStateChanged uses it as the
     * precache start, so until the first onScroll it is -1.
     */
    int mStartIndex = -1;
    /**
     * Starts at -1, which matches none of the AbsListView scroll-state constants, so the first
     * real state change always reaches the cache manager.
     */
    int mScrollState = -1;

    private View mLoadingView = null;
    Activity mActivity = null;
    private View mView = null;
    /**
     * Read from the "friend_list" argument and given to the adapter; updateFollowStatus rewrites
     * each contact's type in place.
     */
    private List<ContactPickerGeneric.ContactInfo> mInviteList;
    /**
     * Read from the Intent.EXTRA_INTENT argument key; getBoolean gives false when the key is
     * absent. Passed straight to the adapter.
     */
    private boolean mEnableFollowParticipant = false;

    /**
     * Maps a participant id to a FollowStatus ordinal. An entry is written only when a follow or
     * unfollow task succeeds. The map is returned to the caller in getResult under
     * Intent.EXTRA_KEY_EVENT.
     */
    HashMap<String, Integer> mParticipantFollowingStatusMap = null;

    /**
     * Taken from the "isremixorjoinedorhostmap" argument and used only by the adapter; it stays
     * null if the key is missing.
     */
    HashMap<String, Boolean> mIsRemixerOrJoinedOrHostMap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate +");
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate and sets mActivity. If it is still null, neither the cache
        // manager nor the arguments are set up, and initView will later return null.
        if (mActivity == null) {
            Log.d(TAG, "[onCreate] mAcitivity is null");
            return;
        }

        if (mCacheManager == null) {
            mCacheManager = new MediaCacheManager<CacheFeedItem>(mActivity, null, null);
            mCacheManager.setMaxDecodeLevel(3);
            mCacheManager.addCacheSet(118);
            mCacheManager.setOnBitmapRetrieverListener(this.mBitmapRetrieverListener);
        }

        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Unchecked cast from the serialized argument; a missing key leaves mInviteList null,
            // and only a log line records it.
            mInviteList = (ArrayList<ContactPickerGeneric.ContactInfo>) bundle.getSerializable("friend_list");
            if (mInviteList == null || mInviteList.size() == 0) {
                Log.d(TAG, "[onCreate] shareFeedJsonString is null");
            }
            mEnableFollowParticipant = bundle.getBoolean(Intent.EXTRA_INTENT);

            mIsRemixerOrJoinedOrHostMap = (HashMap<String, Boolean>) bundle
                    .getSerializable("isremixorjoinedorhostmap");

        } else {
            Log.d(TAG, "[onCreate] bundle is null");
        }
        Log.d(TAG, "onCreate -");

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView]");
        initActionBar();
        // On re-creation the view built earlier is reused. It must first be detached from its old
        // parent, because a View can have only one parent and adding it again would throw.
        if (mView != null) {
            final ViewParent parent = mView.getParent();
            if ((null != parent) && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mView);
            }
            return mView;
        }

        // Any exception from initView is only logged. mView then stays null, so this call returns
        // no view and the next onCreateView tries again.
        try {
            mView = initView(inflater);
        } catch (Exception e) {
            Log.e(TAG, String.format("[%s]::%s", e.getClass().getSimpleName(), e.getMessage()), e);
        }

        return mView;
    }

    private View initView(LayoutInflater inflater) {
        if (inflater == null) {
            Log.d(TAG, "[initView] inflater is null");
            return null;
        }

        if (mActivity == null) {
            Log.d(TAG, "[initView] mAcitivity is null");
            return null;
        }

        // Inflated with no parent, because the fragment framework attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.follower_list_page, null);
        mListView = (HtcListView) view.findViewById(R.id.list);
        if (mListView == null) {
            Log.w(TAG, "[initView] mListView is null!");
            return null;
        }
        mListView.setOnScrollListener(mOnScrollListener);
        // The adapter gets the shared cache manager for avatars and the handler below, through
        // which rows ask for refresh, follow and unfollow.
        mAdapter = new AllParticipantsAdapter(mActivity, mInviteList, mIsRemixerOrJoinedOrHostMap, mEnableFollowParticipant);
        mAdapter.setCacheManagerReference(mCacheManager);
        mAdapter.setUIUpdateHandler(mUIUpdateHandler);

        mListView.setAdapter(mAdapter);
        // Arms the one-shot pre-draw listener so precaching starts at the first visible row once
        // the list has been laid out.
        addPreDrawHandle();
        mLoadingView = inflater.inflate(R.layout.list_loading_item, null);
        if (mLoadingView != null) {
            final HtcListItem1LineCenteredText centeredText = (HtcListItem1LineCenteredText) mLoadingView.findViewById(R.id.main_text);
            if (centeredText != null) {
                centeredText.setText(R.string.likes_loading);
                // If the spinner drawable cannot be loaded, the error is logged and the centered
                // text is left without a progress view.
                ProgressBar progress = new ProgressBar(mActivity, null, R.attr.zoe_progress_small_style);
                if (progress != null) {
                    try {
                        progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.participants_loading_spinner));
                        progress.setVisibility(View.VISIBLE);
                        progress.setIndeterminate(true);
                        centeredText.setView(progress);
                    } catch (Exception e) {
                        com.htc.zero.utils.LogHelper.logError(TAG, e);
                    }
                }
            }
        }

        // Created alongside the view. Because mView is reused, this happens only when initView
        // actually runs.
        mParticipantFollowingStatusMap = new HashMap<String, Integer>();

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCacheManager != null) {
            mCacheManager.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCacheManager != null) {
            mCacheManager.pause();
        }
    }

    /**
     * Sends the action bar back key to getResult, so leaving the page always delivers a result
     * instead of a plain back press.
     */
    private void initActionBar() {
        ActionBarHelper.enableBackKey(mActivity, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getResult();
            }
        });
        ActionBarHelper.setActionBarTitle(mActivity, getString(R.string.all_participants_title), null);

    }

    public void getResult() {
        Intent i = mActivity.getIntent();
        // The adapter's list is copied into a new ArrayList so it can be put in the intent as a
        // Serializable extra. Needs mAdapter and mActivity to be set.
        i.putExtra("friend_list", new ArrayList<ContactPickerGeneric.ContactInfo>(mAdapter.getlist()));
        i.putExtra(Intent.EXTRA_KEY_EVENT, mParticipantFollowingStatusMap);
        mActivity.setResult(Activity.RESULT_OK, i);
        mActivity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and then nulling the manager makes the listeners and lifecycle methods skip
        // cache work after destruction.
        if (mCacheManager != null) {
            mCacheManager.release();
            mCacheManager = null;
        }
    }

    /**
     * Removes itself on its first call, so precaching starts once for each addPreDrawHandle call.
     * Returning true lets that frame draw normally.
     */
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {

            if (mListView != null) {
                ViewTreeObserver vto = mListView.getViewTreeObserver();
                if (vto != null) {
                    vto.removeOnPreDrawListener(this);
                }
            }

            // An empty list is skipped, since there is no visible row to precache from.
            if (mCacheManager != null && mListView != null && mListView.getCount() > 0) {
                int index = mListView.getFirstVisiblePosition();
                mCacheManager.startPrecacheAt(index);
            }
            return true;
        }
    };

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Only records the position. Precaching is started on scroll-state changes and after
            // data changes, not on every scroll callback.
            if (firstVisibleItem != mStartIndex) {
                mStartIndex = firstVisibleItem;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Repeated reports of the same state are ignored. A real change passes the new state
            // to the cache and restarts precaching at the last recorded first row.
            if (scrollState != mScrollState) {
                MediaCacheManager cacheManager = mCacheManager;
                if (cacheManager != null) {
                    cacheManager.setScrollState(scrollState);
                    cacheManager.startPrecacheAt(mStartIndex);
                }
                mScrollState = scrollState;
            }
        }
    };

    /**
     * Receives decode and eviction callbacks from the cache manager, keyed by adapter position,
     * and maps each position to the row view now on screen.
     */
    private com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener mBitmapRetrieverListener = new com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener() {
        @Override
        public void onBitmapReleased(int position, int viewIndex) {
            Log.i(TAG, "onBitmapReleased: index: " + position + ", quality = " + viewIndex);

            if (mListView != null && mAdapter != null) {

                int firstVisibilePosition = mListView.getFirstVisiblePosition();
                int lastVisibilePosition = mListView.getLastVisiblePosition();
                // Only rows inside the visible range are touched; images for rows off screen are
                // handled when those rows are bound again.
                if (position >= firstVisibilePosition && position <= lastVisibilePosition) {
                    int headerCount = mListView.getHeaderViewsCount();
                    if (headerCount < 0)
                        headerCount = 0;
                    int subIndex = position - firstVisibilePosition;
                    // Child index is the header count plus the offset from the first visible row.
                    // For example, position 12 with first visible 10 and no headers gives child 2,
                    // which then gets the default avatar.
                    View view = mListView.getChildAt(headerCount + subIndex);
                    ImageView imageView = mAdapter.findPhotoById(view);
                    GalleryBitmapDrawableHelper.setResourceToImageView(imageView, R.drawable.default_avatar_small, null);
                }

            }
        }

        @Override
        public void onBitmapUpdate(int position, GalleryBitmapDrawable image, int quality, int cacheSet, int width) {

            Log.d(TAG, "onBitmapUpdate: index: " + position);
            // A null or corrupt drawable is dropped, so the row keeps whatever image it already
            // has.
            if (image == null || image.isCorrupt()) {
                Log.w(TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + image);
                return;
            }

            if (mListView != null) {
                int firstVisibilePosition = mListView.getFirstVisiblePosition();
                // Positions above the visible range are only logged. Lower positions go through
                // the same header-plus-offset lookup used in onBitmapReleased.
                if (position < firstVisibilePosition) {
                    Log.d(TAG, "onBitmapUpdate: firstVisibilePosition: " + firstVisibilePosition);

                } else {

                    int headerCount = mListView.getHeaderViewsCount();
                    if (headerCount < 0)
                        headerCount = 0;
                    int subIndex = position - firstVisibilePosition;
                    View view = mListView.getChildAt(headerCount + subIndex);
                    if (mAdapter != null) {
                        ImageView imageView = mAdapter.findPhotoById(view);

                        GalleryBitmapDrawableHelper.setDrawableToImageView(imageView, image, ImageView.ScaleType.CENTER_CROP);
                    }
                }
            }
        }
    };

    /**
     * Runs on the looper of the thread that creates the fragment. Messages 5 and 6 carry the
     * participant id in their data bundle under Intent.EXTRA_UID.
     */
    Handler mUIUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg == null)
                return;

            Log.d(TAG, String.format("mUIUpdateHandler.handleMessage(%s)", msg.what));
            switch (msg.what) {
                // refresh the list
                case 1: {
                    notifyDataSetChanged();
                    break;
                }
                // follow a participant
                case 5: {
                    Log.d(TAG, String.format("[UI_FOLLOW_PARTICIPANT]"));

                    Bundle UidBundle = msg.getData();
                    if (UidBundle == null) {
                        Log.e(TAG, "[UI_FOLLOW_PARTICIPANT] FollowParticipantBundle is null!");
                    }

                    // With no connection, a toast is shown and no task starts, so the status map
                    // stays unchanged.
                    if (!isNetworkConnected()) {
                        Log.d(TAG, "[UI_FOLLOW_PARTICIPANT], network is not available");
                        NetworkTools.showNetworkDisconnectedToast(getActivity());
                        break;
                    }

                    final ZeroSettings settings = ZeroSettings.getInstance(mActivity);
                    final String ownerUid = settings.getAccountId();
                    // Following needs the signed-in account id as the task owner; without it the
                    // request is dropped after logging.
                    if (TextUtils.isEmpty(ownerUid)) {
                        Log.e(TAG, "can not get account owner id");
                        break;
                    }

                    final String uid = UidBundle.getString(Intent.EXTRA_UID);

                    Log.d(TAG, String.format("executeFollowTask(%s, %s)", ownerUid, uid));
                    FollowTaskHelper.executeFollowTask(ownerUid, uid, mActivity, new OnFollowTaskCompleteListener() {

                        @Override
                        public void onComplete(String account, String searchedUid, FollowTaskHelper.TaskResult result) {
                            // A result that arrives while the fragment is not resumed is thrown
                            // away, so that follow never reaches the status map or the returned
                            // result.
                            if (!isResumed()) {
                                Log.d(TAG, "executefollowTask onComplete: current fragment is not resumed, return.");
                                return;
                            }

                            if (result.isSuccess() && mParticipantFollowingStatusMap != null) {
                                CommonUtils.setHasFollowedPeople(mActivity);
                                // A task status of 1 is stored as FollowStatus.Following; any
                                // other successful status is stored as FollowStatus.Requested. For
                                // example, a status of 2 records Requested.
                                mParticipantFollowingStatusMap.put(searchedUid, result.getStatus() == 1 ? FollowStatus.Following.ordinal() : FollowStatus.Requested.ordinal());
                                updateFollowStatus();
                                // The refresh goes through message 1 rather than a direct call, so
                                // it runs in order with other queued UI messages.
                                if (mUIUpdateHandler != null)
                                    mUIUpdateHandler.sendEmptyMessage(1);
                            }
                        }
                    });
                    break;
                }
                // unfollow a participant
                case 6: {
                    Log.d(TAG, String.format("[UI_UNFOLLOW_PARTICIPANT]"));

                    Bundle UidBundle = msg.getData();
                    if (UidBundle == null) {
                        Log.e(TAG, "[UI_UNFOLLOW_PARTICIPANT] UnfollowParticipantBundle is null!");
                    }

                    if (!isNetworkConnected()) {
                        Log.d(TAG, "[UI_UNFOLLOW_PARTICIPANT], network is not available");
                        NetworkTools.showNetworkDisconnectedToast(getActivity());
                        break;
                    }

                    final ZeroSettings settings = ZeroSettings.getInstance(mActivity);
                    final String ownerUid = settings.getAccountId();
                    if (TextUtils.isEmpty(ownerUid)) {
                        Log.e(TAG, "can not get account owner id");
                        break;
                    }
                    final String UnfollowId = UidBundle.getString(Intent.EXTRA_UID);

                    Log.d(TAG, String.format("executeUnfollowTask(%s, %s)", ownerUid, UidBundle));
                    FollowTaskHelper.executeUnfollowTask(ownerUid, UnfollowId, mActivity, new OnFollowTaskCompleteListener() {

                        @Override
                        public void onComplete(String account, String searchedUid, FollowTaskHelper.TaskResult result) {
                            // Same rule as for follow: the outcome is recorded only while the
                            // fragment is resumed.
                            if (!isResumed()) {
                                Log.d(TAG, "executeUnfollowTask onComplete: current fragment is not resumed, return.");
                                return;
                            }

                            if (result.isSuccess() && mParticipantFollowingStatusMap != null) {
                                // A successful unfollow always records FollowStatus.Unfollowing,
                                // whatever the earlier status was.
                                mParticipantFollowingStatusMap.put(searchedUid, FollowStatus.Unfollowing.ordinal());
                                updateFollowStatus();
                                if (mUIUpdateHandler != null)
                                    mUIUpdateHandler.sendEmptyMessage(1);
                            }

                        }
                    });
                    break;
                }
            }
        }
    };

    /**
     * After the adapter refreshes, the pre-draw listener is armed again so precaching restarts
     * from the new first visible row after relayout.
     */
    final void notifyDataSetChanged() {

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        addPreDrawHandle();
    }

    private void addPreDrawHandle() {
        if (mOnPreDrawListener != null) {
            if (mListView != null) {
                ViewTreeObserver vto = mListView.getViewTreeObserver();
                if (vto != null) {
                    vto.addOnPreDrawListener(mOnPreDrawListener);
                }
            }
        }
    }

    /**
     * Copies each recorded status onto the matching contact's type. Contacts with no entry in the
     * map keep their type. The log turns the stored ordinal back into its FollowStatus name
     * through values().
     */
    final void updateFollowStatus() {
        for (ContactPickerGeneric.ContactInfo contact : mInviteList) {
            if (contact != null) {
                final String uid = contact.getId();
                if (mParticipantFollowingStatusMap != null && mParticipantFollowingStatusMap.containsKey(uid)) {
                    contact.setType(mParticipantFollowingStatusMap.get(uid));
                    Log.d(TAG, String.format("%s updated followStatus: %s",
                            contact.getDisplayName(), FollowStatus.values()[contact.getType()]));
                }
            }
        }
    }
}
