/*
 * Shows the detail page for one shared video: a header with the video and its owner, then
 * comments, likes, description, participants and remixes, all as rows of one HtcListView backed by
 * IndividualShareViewerAdapter. onCreate finds the share in one of three places: saved state, a
 * share id or URI in the arguments (fetched asynchronously), or a serialized ShareFeed in the
 * arguments. It then fetches the collaborate event or reuses one it was given. Results come back
 * through callback and handler objects built with this fragment. makeDisplayList rebuilds mList in
 * a fixed order from the fragment's fields, and updateList or updateListWithoutCancelPlayback hand
 * it to the adapter. onResume and onPause start and stop local playback, the volume listener, the
 * cache manager and the cast consumer. Landscape switches the page to full-screen mode.
 */
package com.htc.zero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.gson.Gson;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.util.res.HtcResUtil;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.zero.R;
import com.htc.zero.activity.ErrorDisplayActivity;
import com.htc.zero.activity.HtcConfigurationHelper;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.adapter.IndividualShareViewerAdapter;
import com.htc.zero.app.AppValues;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.cast.ZeroVideoCastManager;
import com.htc.zero.cls.CommentItem;
import com.htc.zero.cls.CountData;
import com.htc.zero.cls.FollowItem;
import com.htc.zero.dialogs.BatchDeleteShareDialog;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.dialogs.GeneralErrorDialog;
import com.htc.zero.dialogs.ReportAbuseDialog;
import com.htc.zero.download.CollaborationDownloadManager;
import com.htc.zero.gateway.CommentLikeGatewayImpl;
import com.htc.zero.gateway.CommentLikeGateway;
import com.htc.zero.gateway.Gateways;
import com.htc.zero.gateway.ServerApi;
import com.htc.zero.gateway.ShareRequests;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FeedManager;
import com.htc.zero.utils.MultiMap;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.utils.collaborate.ShareUtils;
import com.htc.zero.utils.ActivityFinisher;
import com.htc.zero.utils.settings.ZeroSettings;
import com.htc.zero.videomanager.VolumeChangedHelper;
import com.htc.zero.view.VideoGestureEventView;
import com.htc.zero.widget.NetworkMonitorBaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A fragment which displays the single share item.
 */
public class ShareViewerLayoutFragment extends NetworkMonitorBaseFragment implements com.htc.zero.cast.CastButtonHost, BatchDeleteShareDialog.OnDeleteConfirmListener {
    // #################### Static ATTRIBUTES ##############################
    static final String TAG = String.format("[%s][%s]", AppValues.TAG, ShareViewerLayoutFragment.class.getSimpleName());

    // #################### ATTRIBUTES ##############################
    boolean mShowLoading = false;
    /**
     * True only while the configuration is landscape (set in setOriention). While true, the action
     * bar is hidden, comment and like fetches in onResume are skipped, and the comment animation
     * is not scheduled.
     */
    boolean isFullScreenMode = false;
    /**
     * Must be true before triggerAnimationOfCommentSection schedules anything. No code in this
     * class sets it, so it starts false here.
     */
    boolean mLoadedComments = false;
    boolean mLoadedLikes = false;
    /**
     * Chooses the remix section layout in makeDisplayList. When true, the section shows real rows
     * or a "no remixes yet" row and topRemixIndex is recorded. When false, the section shows a
     * loading row. onCreate sets it when a collaborate event arrives with the arguments or saved
     * state.
     */
    boolean mLoadedRemixes = false;
    boolean mCheckLikes = false;
    /**
     * Guards playVideo so only one delayed play message is queued. onPause, updateList and the
     * cast paths reset it whenever the local player is released.
     */
    boolean mIsVideoPlayed = false;
    /**
     * Same guard as mIsVideoPlayed, but for the delayed comment-section animation; reset in
     * onPause and updateList.
     */
    boolean mIsPlayingComment = false;
    /**
     * Read from the MODE_SCROLL_TO_REMIX argument. notifyDataSetChanged consumes it once: it sends
     * UI message 7 and then clears the flag, so later data changes do not scroll again.
     */
    private boolean mEnterDetailAndScrollToRemixSection = false;
    HtcListView mListView = null;
    IndividualShareViewerAdapter mAdapter = null;
    VideoGestureEventView mVideoGestureEventView = null;
    Activity mActivity = null;
    ShareFeed mShareFeed = null;
    /**
     * Header row with view type 11, rebuilt on each initListView call. It stays null when the
     * create time is empty or not a number, and makeDisplayList then leaves the header out.
     */
    ShareViewerLayoutFragment$ShareViewItem mVideoAndOwnerItem = null;
    /**
     * Created lazily by makeDisplayList with an empty liker list, so the list always has a like
     * row even before likes load.
     */
    ShareViewerLayoutFragment$ShareViewItem mLikeItem = null;
    /**
     * Comment rows, inserted right after the header and loading rows; commentViewIndex records
     * where they start.
     */
    ArrayList<ShareViewerLayoutFragment$ShareViewItem> mCommentItemList = null;
    /**
     * Built by prepareParticipantList and sorted by follow status; makeDisplayList shows at most
     * five of them.
     */
    ArrayList<ShareViewerLayoutFragment$ShareViewItem> mParticipantList = null;
    /**
     * Built by prepareRemixList from the event's share list, leaving out the share shown on this
     * page.
     */
    private ArrayList<ShareViewerLayoutFragment$ShareViewItem> mRemixList = null;
    List<CommentItem> mCommentList = null;
    /**
     * Appended to the body text in shareLink. It comes from the SHARE_URI argument, the ShareFeed,
     * or the saved SHARE_LINK.
     */
    String mShareLink = null;
    /**
     * The rows handed to the adapter. makeDisplayList clears and refills this same instance, and
     * each update passes it to the adapter again through setData.
     */
    List<ShareViewerLayoutFragment$ShareViewItem> mList;
    private CommentLikeGateway mCLSGateway = null;
    /**
     * Paging cursor for comments. getCommentLikeData requests the first page only while this is
     * null.
     */
    String mCommentNextId = null;
    boolean mIsLastComments = true;
    /**
     * Created in onCreateView and released and nulled in both onDestroyView and onDestroy.
     * triggerDownloadContentOfCollaborateEvent does nothing while it is null.
     */
    CollaborationDownloadManager mDownloadManager;
    /**
     * Non-null only between registerVolumeChangedListener and unregisterVolumeChangedListener,
     * which keeps a single broadcast receiver registered at a time.
     */
    private VolumeChangedHelper mVolumeChangedHelper = null;
    /**
     * Created once in onCreate when a feed is known or pending. It is paused and resumed with the
     * fragment, released in onDestroy, and handed to the adapter in initListView.
     */
    MediaCacheManager<CacheFeedItem> mCacheManager = null;
    int mStartIndex = -1;
    int mScrollState = -1;
    private int mOrientation;
    /**
     * Starts true, so playVideo does nothing until onResume clears it. onPause sets it again.
     */
    boolean mIsPause = true;
    /**
     * Passed as the dialog type to both BatchDeleteShareDialog and ReportAbuseDialog.
     */
    private final int REPORT_TYPE_REMIX = 1;
    /**
     * Filled from ZeroSettings the first time initListView sets up the adapter. Until then,
     * onPrepareOptionsMenu leaves the owner-only items as they are.
     */
    private String mMyUid = null;
    /**
     * Comes from the arguments or saved state and defaults to 0. fetchTotalRemixesCount resets it
     * to 0 before asking the server. It picks the delete dialog type and is passed to the adapter.
     */
    int mTotalRemixesCount = 0;
    int mTotalCommentCount = 0;
    /**
     * Position in mList of the first comment row, recorded by makeDisplayList. When there are no
     * comments it keeps its earlier value (initially -1), and that value is still passed to the
     * adapter.
     */
    int commentViewIndex = -1;
    /**
     * Position in mList of the remix title row, set only when mLoadedRemixes is true.
     */
    private int topRemixIndex = -1;
    private String mOriginalFeedId = null;
    /**
     * Created in createCastManager from the fresh-inflate path of onCreateView. Until then,
     * onCreateOptionsMenu adds no cast button and onResume and onPause skip the consumer.
     */
    ZeroVideoCastManager mCastManager;
    /**
     * Added in onResume and removed in onPause, paired with incrementUiCounter and
     * decrementUiCounter so the counter stays balanced.
     */
    private IVideoCastConsumer mCastConsumer;

    // for the deleting dialog
    private HtcProgressDialog mDeletingDialog = null;
    /**
     * Defaults to true and is copied from the event by refreshPrivacyStatus. The share menu item
     * shows only when mCE is non-null and this is true.
     */
    private boolean mIsPublic = true;
    /**
     * The collaboration this share belongs to; null until it is fetched or passed in.
     * prepareParticipantList, prepareRemixList, loadRemixCommentLikeList,
     * loadAccountownerFolloweeList and onActivityResult read it without a null check, so they need
     * it set first.
     */
    CollaborateEvent mCE = null;
    /**
     * Comment count, like count and like status per share id, read by prepareRemixList. A missing
     * or null entry shows zeros and not-liked.
     */
    ConcurrentHashMap<String, CountData> mCommentLikeMap = null;
    /**
     * Follow status per collaborator id. makeParticipantFollowingStatusMap produces the values;
     * onActivityResult overwrites entries for ids already present, and prepareParticipantList
     * reads it.
     */
    HashMap<String, FollowStatus> mParticipantFollowingStatusMap = null;

    // listeners and handlers
    AbsListView.OnScrollListener onScrollListener = new ShareViewerScrollListener(this);
    /**
     * Root view kept across view recreation. While it is non-null, onCreateView detaches it from
     * its old parent and returns it instead of inflating a new one.
     */
    private View mView = null;
    /**
     * Makes the adapter and list view setup in initListView run only once, while the header row is
     * rebuilt on every call.
     */
    boolean mIsListViewInit = false;
    /**
     * playVideo sends what = 0 here after 100 ms, and updateList posts a delayed playVideo
     * runnable on it.
     */
    final Handler mHandler = new VideoHandler(this);
    /**
     * triggerAnimationOfCommentSection sends what = 0 here after 1400 ms.
     */
    final Handler performAnimationOfCommentSectionHandler = new CommentSectionAnimationHandler(this);
    /**
     * onCreate sends what = 0 here when a collaborate event came with the arguments or saved
     * state.
     */
    final Handler mReloadFromExistCEHandler = new ReloadFromExistingEventHandler(this);
    final Handler mPrepareGestureHandler = new PrepareGestureHandler(this);
    /**
     * Senders in this class use what values 0, 1, 7, 17 and 20. Senders of 1 and 20 remove any
     * pending copy first, so only one of each is queued.
     */
    final Handler mUIUpdateHandler = new ShareViewerUIUpdateHandler(this);
    /**
     * Added to the list view's ViewTreeObserver on every notifyDataSetChanged call, so it runs
     * before the next draw after a data change.
     */
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new PrecachePreDrawListener(this);
    /**
     * Installed on the cache manager in onCreate, before any bitmap is requested.
     */
    private com.htc.zero.modules.util.MediaCacheManager.BitmapUpdateListener mBitmapRetrieverListener = new ShareBitmapUpdateListener(this);
    /**
     * Passed to getCollaborationById in fetchCollaborateEvent to receive the collaborate event.
     */
    com.htc.zero.gateway.CollaborationLookupListener mOnCollaborateListReadyListener = new ShareCollaborationListReadyListener(this);

    // #################### CONSTRUCTORS ##############################
    /**
     * Factory method for this fragment class.
     *
     * @param shareId the id of the share to display.
     * @return The new instance of fragment.
     */
    public static ShareViewerLayoutFragment newInstance(String shareId) {
        // onCreate reads "share_id" first; a non-empty value starts the asynchronous fetch by
        // share id.
        ShareViewerLayoutFragment fragment = new ShareViewerLayoutFragment();
        Bundle args = new Bundle();
        args.putString("share_id", shareId);
        fragment.setArguments(args);
        return fragment;
    }

    // #################### LAYOUT MANAGEMENT ##############################
    /** {@inheritDoc}. */
    @Override
    public void onAttach(Activity activity) {
        // Later code uses this reference rather than getActivity(); only the MediaCacheManager in
        // onCreate is built with getActivity().
        super.onAttach(activity);
        // we need action-bar from activity, so we can hide/show it in full-screen mode.
        mActivity = activity;
    }

    /**
     * Called when the fragment is displaying its options menu.
     *
     * @param menu The options menu in which you place your items.
     * @param inflater The menu inflater.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items added by the activity or by earlier calls do not
        // appear twice. Items are inflated with a new MenuInflater on mActivity rather than with
        // the inflater passed in.
        Log.d(TAG, "[" + this + "] onCreateOptionsMenu; isDetach=" + this.isDetached() + "; isAdded=" + this.isAdded());
        if (null != menu) {
            menu.clear();
        }

        MenuInflater menuInflater = new MenuInflater(mActivity);
        if (null != menuInflater) {
            menuInflater.inflate(R.menu.share_detail_menu, menu);
        }

        // The cast button depends on mCastManager, which is created in onCreateView. A menu built
        // before that has no cast item, and the warning is logged.
        if (mCastManager != null) {
            MenuItem mediaRouteMenuItem = mCastManager.addMediaRouterButton(menu, R.id.cast_menu_item, mActivity);
            // The quick tip anchors on the media route item only when the host is
            // ZeroMainActivity.
            if (mActivity instanceof ZeroMainActivity) {
                ((ZeroMainActivity)mActivity).addQuickTipsAtMenuItem(mediaRouteMenuItem);
            }
        } else {
            Log.w(TAG, "[onCreateOptionsMenu] can't inflate cast menu item.");
        }

        // The super call gets the fragment's own inflater, not the one passed in.
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Prepare the Screen's standard options menu to be displayed. This is called right before the menu is shown,
     * every time it is shown. You can use this method to efficiently enable/disable items or otherwise do whatever you
     * need to the menu items within the screen.
     *
     * @see Activity#onPrepareOptionsMenu(Menu)
     * @see #onCreateOptionsMenu
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is shown. refreshPrivacyStatus calls invalidateOptionsMenu so
        // this runs again after the privacy state or event changes.
        Log.d(TAG, "[" + this + "] onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
        if (null == mShareFeed) {
            Log.d(TAG, "onPrepareOptionsMenu, mGlobalEvent is null.");
            return;
        }

        String ownerUid = mShareFeed.getOwnerUid();
        Log.d(TAG, "onPrepareOptionsMenu, my ID = " + mMyUid + " owner ID = " + ownerUid);
        // The owner check ignores case: a uid "Ab12" against owner "ab12" counts as owner. The
        // owner sees download and delete; anyone else sees only report. With no uid yet, these
        // three items keep their current visibility.
        if (!TextUtils.isEmpty(mMyUid)) {
            boolean isOwner = mMyUid.equalsIgnoreCase(ownerUid);
            MenuItem downloadItem = menu.findItem(R.id.download_to_device_menu_item);
            if (downloadItem != null) {
                downloadItem.setVisible(isOwner);
            }
            MenuItem deleteItem = menu.findItem(R.id.remove_from_zero_menu_item);
            if (deleteItem != null) {
                deleteItem.setVisible(isOwner);
            }
            MenuItem reportAbuseRemixItem = menu.findItem(R.id.report_menu_item_remix);
            if (reportAbuseRemixItem!= null) {
                reportAbuseRemixItem.setVisible(!isOwner);
            }
        } else {
            Log.w(TAG, "onPrepareOptionsMenu, mMyUid is empty.");
        }

        // Share stays hidden until the collaborate event is loaded; after that it follows the
        // event's public flag.
        MenuItem shareItem = menu.findItem(R.id.share_link_menu_item);
        if (shareItem != null) {
            if (mCE == null) {
                shareItem.setVisible(false);
            } else {
                shareItem.setVisible(mIsPublic);
            }
        }
    }

    /**
     * Called when user select menu item, handle the action for the selected menu item.
     *
     * @param item The clicked menu item
     * @return true if you handle the menu, false if not
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not handled here go to super, and its return value becomes the result.
        boolean isProcessed = true;
        switch (item.getItemId()) {
            case R.id.share_link_menu_item:
                Log.d(TAG, "user click share from menu");
                shareLink();
                break;
            case R.id.download_to_device_menu_item:
                Log.d(TAG, "click download button");
                // Download needs a network connection; without one a toast is shown and nothing is
                // queued.
                if (!isNetworkConnected()) {
                    Log.d(TAG, "onOptionsItemSelected: delete share, no network available");
                    NetworkTools.showNetworkDisconnectedToast(mActivity);
                    break;
                }

                if (mShareFeed == null) {
                    Log.d(TAG, "share feed is invalid");
                    break;
                }

                // Prefers the original video URL and falls back to getVideoUrl when it is null or
                // empty.
                String url = mShareFeed.getOriginalVideoUrl();
                if (url == null || url.isEmpty()) {
                    Log.d(TAG, "original video not found.");
                    url = mShareFeed.getVideoUrl();
                }

                Log.d(TAG, "url:" + url);
                String shareId = mShareFeed.getShareId();
                String title = mShareFeed.getTitle();
                // SERIAL_EXECUTOR runs this download after any task already queued on the
                // process-wide serial executor, such as the background download in
                // triggerDownloadContentOfCollaborateEvent.
                new ZoeVideoDownloadTask(this, url, title, shareId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                break;
            case R.id.remove_from_zero_menu_item:
                if (!isNetworkConnected()) {
                    Log.d(TAG, "onOptionsItemSelected: delete share, no network available");
                    NetworkTools.showNetworkDisconnectedToast(mActivity);
                    break;
                }

                // The dialog type follows the total remix count. This fragment is passed as the
                // listener, so confirming leads to onDeleteComfirmed.
                BatchDeleteShareDialog deleteShareDialog = BatchDeleteShareDialog.newInstance(this, REPORT_TYPE_REMIX, BatchDeleteShareDialog.getDeleteDialogType(mTotalRemixesCount));
                if (deleteShareDialog != null) {
                    DialogHelper.showDialog(mActivity, deleteShareDialog, true);
                }
                break;
            case R.id.report_menu_item_remix:
                Log.d(TAG, "click report button");
                if (!isNetworkConnected()) {
                    NetworkTools.showNetworkDisconnectedToast(mActivity);
                    break;
                }

                if (mShareFeed == null) {
                    Log.d(TAG, "ShareFeed is null");
                    break;
                }

                // The report dialog receives the share owner's uid, the collaborate id and the
                // share id.
                ReportAbuseDialog reportAbuseDialog = ReportAbuseDialog.newInstance(REPORT_TYPE_REMIX, mShareFeed.getOwnerUid(), mShareFeed.getCollaborateId(),
                        mShareFeed.getShareId());

                if (reportAbuseDialog != null) {
                    DialogHelper.showDialog(mActivity, reportAbuseDialog, true);
                }
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
        }

        return isProcessed;
    }

    /**
     * Called to do initial creation of a fragment. This is called after onAttach(Activity) and before
     * onCreateView(LayoutInflater, ViewGroup, Bundle).
     *
     * @see #onCreateView
     * @see #onAttach
     * @see #onViewCreated
     * @see #onActivityCreated
     * @param savedInstanceState The state of the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order: BI session, comment/like gateway, status-bar flag, options menu, then
        // resolving the share and starting the fetches.
        Log.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
        // If the activity, its resources or its configuration is missing, onCreate returns early:
        // no options menu, no cache manager and no fetch are set up.
        if(mActivity == null){
            Log.d(TAG, "mAcitivity is null");
            return;
        }

        if (mActivity.getResources() == null) {
            Log.d(TAG, "mActivity.getResources() is null");
            return;
        }
        if (mActivity.getResources().getConfiguration() == null) {
            Log.d(TAG, "mActivity.getResources().getConfiguration() is null");
            return;
        }
        BiUtils.sendBiData("session", "individual", "onCreate");

        // Used by getCommentLikeData; when it is null, that method only logs.
        mCLSGateway = ServerApi.getCommentLikeGateway(mActivity);

        // Status bar should be transparent for Share Detail page
        if (mActivity.getWindow() != null) {
            // The translucent status flag is added only when the activity has a window.
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setHasOptionsMenu(true);

        // Becomes false only when an asynchronous fetch by share id has started. The final block
        // then skips the deleted-share dialog even though mShareFeed is still null.
        boolean bCanFetchCollaborateList = true;
        // A state saved while the fetch by share id was pending holds no feed; the arguments
        // below then start that fetch again.
        if (savedInstanceState != null && savedInstanceState.getSerializable("COLLABORATE_ID") != null) {
            Log.d(TAG, "get saved collaborate event from savedInstanceState");
            // The saved "COLLABORATE_ID" entry holds the whole ShareFeed, the same key the
            // arguments use, and "COLLABORATE_EVENT" holds the event.
            mShareFeed = (ShareFeed)savedInstanceState.getSerializable("COLLABORATE_ID");
            mCE = (CollaborateEvent)savedInstanceState.getSerializable("COLLABORATE_EVENT");
            mShareLink = savedInstanceState.getString("SHARE_LINK");
            // getInt falls back to 0 when a count was never saved.
            mTotalCommentCount = savedInstanceState.getInt("COMMENT_COUNT", 0);
            mTotalRemixesCount = savedInstanceState.getInt("REMIX_COUNT", 0);
            mOriginalFeedId = savedInstanceState.getString("original_share_id", null);

            // Report BI for event detail page.
            HashMap<String, Object> biValues = new HashMap<String, Object>(2);
            // mShareFeed is non-null here because this branch requires the saved feed to exist.
            biValues.put("collaborate_id", mShareFeed.getCollaborateId());
            biValues.put("share_id", mShareFeed.getShareId());
            BiUtils.sendBiData("sharefeed", "individual", "enter", biValues);
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // get shareurl.
                if (!TextUtils.isEmpty(bundle.getString("SHARE_URI"))) {
                    mShareLink = bundle.getString("SHARE_URI");
                }

                String shareId = null;
                // The share id comes from the share_id argument, otherwise from the last path
                // segment of SHARE_URI. For "a/b/abc123/", the trailing slash is removed to give
                // "a/b/abc123"; lastIndexOf('/') is 3, so substring(4) yields "abc123". A URI with
                // no slash is used whole, because -1 + 1 = 0.
                if (!TextUtils.isEmpty(bundle.getString("share_id", ""))) {
                    shareId = bundle.getString("share_id");
                    Log.d(TAG, "shareId is set #1 : " + shareId);
                } else if (!TextUtils.isEmpty(bundle.getString("SHARE_URI", ""))) {
                    shareId = bundle.getString("SHARE_URI");
                    if (shareId.endsWith("/")) {
                        shareId = shareId.substring(0, shareId.length() - 1);
                    }
                    shareId = shareId.substring((shareId.lastIndexOf('/') + 1));
                    Log.d(TAG, "shareId is set #2 : " + shareId);

                }

                // Read on every non-restore path, whichever way the share id was found.
                mEnterDetailAndScrollToRemixSection = bundle.getBoolean("MODE_SCROLL_TO_REMIX", false);

                try {
                    if (!TextUtils.isEmpty(shareId)) {
                        Log.d(TAG, "[onCreate] async to get shares");
                        // mShareFeed stays null until this task delivers its result, so
                        // checkRemixAvailable and the event fetch below are skipped on this path.
                        new ShareViewerLayoutFragment$SharesRetrieverAsyncTask(this).execute(shareId);
                        bCanFetchCollaborateList = false;
                        // Report BI for event detail page.
                        HashMap<String, Object> biValues = new HashMap<String, Object>(2);
                        // The collaborate id is not known before the fetch, so the BI event
                        // carries null for it.
                        biValues.put("collaborate_id", null);
                        biValues.put("share_id", shareId);
                        BiUtils.sendBiData("sharefeed", "individual", "enter", biValues);
                    } else {
                        Log.d(TAG, "[onCreate] get shares from FEED_OBJ");
                        // Without a usable id, the arguments must carry a serialized ShareFeed. If
                        // they do not, mShareFeed stays null and the deleted-share dialog is shown
                        // below.
                        mShareFeed = (ShareFeed)bundle.getSerializable("COLLABORATE_ID");
                        if (mShareFeed != null) {
                            shareId = mShareFeed.getShareId();
                            Log.d(TAG, "[onCreate] shareId is set #3 : " + shareId);

                            // Get share link
                            mShareLink = mShareFeed.getShareLink();

                            // Report BI for event detail page.
                            HashMap<String, Object> biValues = new HashMap<String, Object>(2);
                            biValues.put("collaborate_id", mShareFeed.getCollaborateId());
                            biValues.put("share_id", mShareFeed.getShareId());
                            BiUtils.sendBiData("sharefeed", "individual", "enter", biValues);
                        }
                        // getInt without a default returns 0 when the key is absent.
                        mTotalRemixesCount = bundle.getInt("REMIX_COUNT");
                        mTotalCommentCount = bundle.getInt("COMMENT_COUNT");

                        mOriginalFeedId = bundle.getString("original_share_id", null);
                        mCE = (CollaborateEvent) bundle.getSerializable("COLLABORATE_EVENT");
                        if (null == mCE) {
                            Log.d(TAG, "[onCreate] CE is Null.");
                        }
                    }

                } catch (Exception e) {
                    // Any exception while reading the arguments or starting the fetch opens
                    // ErrorDisplayActivity with error code 104 and finishes the host activity.
                    Log.e(TAG, String.format("Error to get single share. %s", e.getMessage()));

                    Intent intent = new Intent(mActivity, ErrorDisplayActivity.class);
                    intent.putExtra("error_code", 104);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    mActivity.startActivity(intent);
                    ActivityFinisher.finishActivity(mActivity);
                }
            }
            else {
                Log.d(TAG, "bundle is null");
            }
        }

        if(mShareLink == null)
            Log.d(TAG, "mShareLink is null at the end of onCreate");

        // With no feed and no pending fetch, the share is treated as gone and only the dialog is
        // shown. Otherwise caching, the availability check and the event fetch are set up.
        if (bCanFetchCollaborateList && null == mShareFeed) {
            showNoRemixDialog();
        } else {
            // Created once per fragment instance, with its decode level and three cache sets. The
            // bitmap listener is attached before any request so updates reach this fragment.
            if (mCacheManager == null) {
                mCacheManager = new MediaCacheManager<CacheFeedItem>(getActivity(), null, null);
                mCacheManager.setMaxDecodeLevel(1);
                mCacheManager.addCacheSet(115);
                mCacheManager.addCacheSet(110);
                mCacheManager.addCacheSet(114);
                mCacheManager.setOnBitmapRetrieverListener(mBitmapRetrieverListener);
            }

            // Checks that the share still exists only when the feed is already known; the
            // fetch-by-id path skips this.
            if (mShareFeed != null) {
                String shareId = mShareFeed.getShareId();
                checkRemixAvailable(shareId);
            }

            // With no event, it is fetched by collaborate id. With an event already present,
            // remixes count as loaded, the reload handler rebuilds from it, and its content
            // download starts in the background.
            if (null == mCE) {
                fetchCollaborateEvent();
            } else {
                mLoadedRemixes = true;
                mReloadFromExistCEHandler.sendEmptyMessage(0);
                triggerDownloadContentOfCollaborateEvent(true, mCE);
            }

            // Opened only on this path. When it stays null, isLaunchQuickTips returns false and
            // setSharedPreferences does nothing.
            mSharePref = mActivity.getSharedPreferences("com.htc.detail_preferences", Context.MODE_PRIVATE);
        }
    }

    private void setOriention() {
        // Full-screen mode is derived from orientation alone: landscape gives true, and portrait
        // or undefined gives false.
        mOrientation = mActivity.getResources().getConfiguration().orientation;
        isFullScreenMode = (mOrientation == Configuration.ORIENTATION_LANDSCAPE);

        // Switches the action bar and window flags to match the new mode.
        updateActivityOrientation(isFullScreenMode);

        // List animation type 1 is turned off in full screen. On the first onCreateView, mListView
        // is still null here, so initListView applies the same setting later.
        if (mListView != null) {
            mListView.enableAnimation(1, !isFullScreenMode);
        }

        if(mAdapter != null)
            mAdapter.setOrientation(isFullScreenMode);

    }

    /**
     * Even with a null event, the options menu is invalidated so its visibility rules run again.
     */
    final void refreshPrivacyStatus(CollaborateEvent ce) {
        if (ce != null) {
            mIsPublic = ce.isPrivacyPublic();
            refreshPrivacyStatusThroughAdapter(mIsPublic);
        }

        if (mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Does nothing before the adapter exists; initListView does not pass the privacy state itself,
     * so a later call is needed.
     */
    private void refreshPrivacyStatusThroughAdapter(boolean isPublic) {
        if (mAdapter != null) {
            mAdapter.refreshPrivacyStatus(isPublic);
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @see #onCreate
     * @see #onActivityResult
     * @see #onActivityCreated
     * @see #onViewCreated
     * @see #onResume
     * @param inflater [in] The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container [in] This is the parent view that the fragment's UI will be attached to.
     * @param savedInstanceState [in] If non-null, this fragment is being re-constructed from a previous saved state as
     *            given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up the action bar on every call, including when an existing view is reused.
        Log.d(TAG, "[onCreateView]");
        // The action bar back key forwards to the activity's back handling, as long as the
        // fragment is still attached.
        ActionBarHelper.enableBackKey(mActivity, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null)
                    mActivity.onBackPressed();
            }
        });
        ActionBarHelper.setActionBarTitle(mActivity, R.string.cph_detail);

        // Brings the adapter and menu up to date with the known event's privacy setting.
        if (mCE != null) {
            // refreshing privacy status
            refreshPrivacyStatus(mCE);
        }

        // A view can have only one parent, so the kept view is removed from its old container
        // before it is returned. The download manager, which onDestroyView released, is created
        // again.
        if(mView != null){
            ViewParent parent = mView.getParent();
            if ((parent != null) && (parent instanceof ViewGroup)) {
                ((ViewGroup)parent).removeView(mView);
            }

            if (mDownloadManager == null) {
                mDownloadManager = new CollaborationDownloadManager(mActivity);
            }
            return mView;
        }

        // Exceptions during setup are logged. mView may then be null and null is returned, so
        // there is no UI.
        try {
            setOriention();
            mView = initView(inflater);
            updateList();
        } catch (Exception e) {
            Log.e(TAG, String.format("[%s]::%s", e.getClass().getSimpleName(), e.getMessage()), e);
        }

        // The volume helper is bound to mAdapter, so it is registered only once the adapter
        // exists.
        if (mAdapter != null) {
            registerVolumeChangedListener(mActivity);
            mAdapter.updateMuteStatus(mActivity);
        }

        mDownloadManager = new CollaborationDownloadManager(mActivity);

        // The cast manager is initialized only on this fresh-inflate path.
        createCastManager(mView);
        return mView;
    }

    /**
     * Called from initView and possibly again once the ShareFeed arrives. The header row is
     * rebuilt on every call, but the adapter setup below runs only once.
     */
    final void initListView() {
        if ((mActivity == null) || (mActivity.isFinishing()) || (mActivity.isDestroyed())) {
            return;
        }

        if (null == mShareFeed) {
            Log.d(TAG, "initListView: no ShareFeed event input, return");
            return;
        } else if (null == mListView) {
            Log.d(TAG, "initListView: , return");
            return;
        }

        // A URL that fails to parse leaves videoUri null, and the header is still built.
        Uri videoUri = null;
        try
        {
            videoUri = Uri.parse(mShareFeed.getVideoUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Resources res = mActivity.getResources();
        String timeStr = mShareFeed.getCreateTime();
        // The create time must be a decimal string: "12345" parses to 12345. An empty or
        // non-numeric value leaves mVideoAndOwnerItem unchanged.
        if (!TextUtils.isEmpty(timeStr)) {
            try {
                long timestamp = Long.parseLong(timeStr);
                String name = CommonUtils.getDisplayName(mShareFeed.getFirstName(), mShareFeed.getLastName(), mShareFeed.getOwnerXId());
                // Without an avatar URL, the header uses a default drawable through a different
                // ShareViewItem constructor. With one, the URL string is passed along with an
                // extra null argument.
                if (TextUtils.isEmpty(mShareFeed.getAvatar())) {
                    // set default picture
                    Drawable picture = res.getDrawable(R.drawable.share_detail_media_avatar_bg);
                    mVideoAndOwnerItem = new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 11, mShareFeed.getTitle(), mShareFeed.getCover(), videoUri, picture, mShareFeed.getDescription(),
                            name, mShareFeed.getOwnerUid(), timestamp);
                } else {
                    mVideoAndOwnerItem = new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 11, mShareFeed.getTitle(), mShareFeed.getCover(), videoUri, mShareFeed.getAvatar(), mShareFeed.getDescription(),
                            name, mShareFeed.getOwnerUid(), null, timestamp);
                }
            } catch (NumberFormatException ex) {
                Log.e(TAG, "[initListView] ParseLong, createTime=" + timeStr, ex);
            }

        } else {
            Log.e(TAG, "[initListView] TextUtils.isEmpty(createTime), createTime=" + timeStr);
        }

        // The header above is refreshed on every call, but everything below this point runs only
        // the first time.
        if (mIsListViewInit) {
            Log.d(TAG, "initListView: list view already init");
            return;
        }

        Log.d(TAG, "initListView");
        mIsListViewInit = true;

        // The uid is read once, here, and reused by the menu owner checks.
        mMyUid = ZeroSettings.getInstance(mActivity).getAccountId();

        // An existing adapter is reused, and the current pause state and cache manager are passed
        // to it.
        if (null == mAdapter)
            mAdapter = new IndividualShareViewerAdapter(mActivity, mList, this, mMyUid);
        mAdapter.setPause(mIsPause);
        mAdapter.setCacheManagerReference(mCacheManager);
        mListView.setAdapter(mAdapter);

        mListView.setBackgroundResource(R.drawable.grid_view_background);
        mListView.setOnScrollListener(onScrollListener);
        mAdapter.setShareFeed(mShareFeed);
        mAdapter.setRemixCount(mTotalRemixesCount);
        mAdapter.setUIUpdateHandler(mUIUpdateHandler);
        mAdapter.setPrepareGestureHandler(mPrepareGestureHandler);
        // The list takes its divider logic from the adapter, so it must be set after the adapter.
        mListView.setDividerController(mAdapter.getDividerController());
        mListView.enableAnimation(1, !isFullScreenMode);
        if (mList == null) {
            mList = new ArrayList<ShareViewerLayoutFragment$ShareViewItem>();
        }
        // Adds a loading row after the header in makeDisplayList; nothing in this class clears it.
        mShowLoading = true;
    }

    /** Initial view object for fragment. */
    private View initView(LayoutInflater inflater) {
        // Returns null when there is no inflater or no activity, and onCreateView then returns
        // null.
        View view = null;
        if (inflater == null) {
            return null;
        }

        if(mActivity == null){
            Log.d(TAG, "mAcitivity is null");
            return null;
        }
        // Inflated with a null root because the fragment framework attaches the returned view
        // itself.
        view = inflater.inflate(R.layout.share_detail_view, null);
        Resources res = mActivity.getResources();

        mListView = (HtcListView)view.findViewById(R.id.android_list);
        if (mListView != null) {
            mListView.setBackground(res.getDrawable(R.drawable.grid_view_background));
        }

        // Must follow the findViewById call, since initListView needs mListView. If mShareFeed is
        // still null it returns early, leaving the adapter setup for a later call.
        initListView();

        mVideoGestureEventView = (VideoGestureEventView)view.findViewById(R.id.video_gesture_event_view);

        return view;
    }


    /**
     * Sends four kinds of requests for the shown share: whether the user liked it, the first 3
     * likes, the comment and like counts on the event's CLS server, and the first 5 comments. Each
     * uses a callback bound to this fragment.
     */
    public void getCommentLikeData(ShareFeed event) {
        if (null == event) {
            Log.d(TAG, "getCommentLikeData, event is null.");
            return;
        }
        // The whole event is serialized with Gson only for this log line.
        Log.d(TAG, String.format("getCommentLikeData(%s)", new Gson().toJson(event)));
        if (null == mCLSGateway) {
            Log.d(TAG, "clgateway is null!");
        } else {
            mCLSGateway.checkLikeStatus(new LikeStatusCallback(this), event);

            // get likes
            mCLSGateway.getLikes(new LikesCallback(this), event, 3, null);

            // get comment and like count
            String serverPrefix = event.getClsServer();
            String shareId = event.getShareId();
            List<String> shareIdList = new ArrayList<String>();
            shareIdList.add(shareId);
            // The count request accepts a list of ids, so the single share id is wrapped in a
            // one-element list together with the event's server prefix.
            mCLSGateway.getCommentLikeCount(new CountsCallback(this, shareId), shareIdList, serverPrefix);

            // get comments
            if (null == mCommentNextId)
                getComments(event);
        }
    }

    /**
     * Requests 5 comments after cursor mCommentNextId. It expects a non-null mCLSGateway; its only
     * caller here checks that first.
     */
    private void getComments(ShareFeed event) {
        mCLSGateway.getComments(new CommentsCallback(this), event, 5, mCommentNextId);
    }

    /** {@inheritDoc}. */
    @Override
    public void onDestroyView() {
        // The view itself stays in mView for reuse. Only the download manager and the volume
        // receiver are released here.
        super.onDestroyView();
        if (null != mDownloadManager)
            mDownloadManager.release();
        mDownloadManager = null;

        // Restoring non-full-screen mode shows the action bar again and clears the window's
        // full-screen flag, so the next screen does not inherit them.
        unregisterVolumeChangedListener();
        // remove the activity full screen flag.
        updateActivityOrientation(false);
    }

    /** {@inheritDoc}. */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /** {@inheritDoc}. */
    @Override
    public void onPause() {
        // Stops everything that onResume started: playback, volume listener, cache work, screen-on
        // and the cast consumer.
        super.onPause();
        BiUtils.sendBiData("session", "individual", "onPause");
        Log.d(TAG, "onPause()");
        // Set first so that any delayed playVideo still in the handler returns without playing.
        mIsPause = true;
        mIsVideoPlayed = false;
        mIsPlayingComment = false;

        if (mAdapter != null) {
            mAdapter.setPause(true);
            // gPlayed is a static field on the adapter class, so clearing it affects every adapter
            // instance.
            IndividualShareViewerAdapter.gPlayed = false;
            // The played duration is saved before releaseVideo, while the player still exists.
            mAdapter.savePlayedDuration();
            mAdapter.releaseVideo();
            mAdapter.destroyPlayerThread();
            mAdapter.resetCommentIndexOffset();
        }

        unregisterVolumeChangedListener();

        if (mCacheManager != null) {
            mCacheManager.pause();
        }

        CommonUtils.disableKeepScreenOn(mActivity);

        // Mirrors onResume: the consumer is removed and the UI counter decremented, only when a
        // cast manager exists.
        if (null != mCastManager) {
            mCastManager.removeVideoCastConsumer(mCastConsumer);
            mCastManager.decrementUiCounter();
        } else {
            Log.w(TAG, "[onPause] can't remove listener.");
        }
    }

    final String getAccountOwnerId() {
        // Starts from the device account id and replaces it with the id of a collaborator flagged
        // as account owner. If several are flagged, the last one in the list wins. It needs mCE's
        // collaborator list to be non-null when mCE is set.
        AccountHelper accountHelper = new AccountHelper(mActivity);
        String ownerId = accountHelper.getHTCAccountId();
        if (mCE != null) {
            List<Collaborator> collaboratorList = mCE.getCollaborators();
            for (Collaborator collaborator : collaboratorList) {
                if (collaborator.isAccountOwner()) {
                    ownerId = collaborator.getId();
                }
            }
        }

        return ownerId;
    }

    /**
     * Called when fragment resume, we need to check if in full screen mode or not, then play or pause video.
     *
     * @see #onCreate
     * @see #onActivityResult
     * @see #onCreateView
     * @see #onActivityCreated
     * @see #onViewCreated
     */
    @Override
    public void onResume() {
        // Restarts the volume listener, the player thread, the comment and like fetch, playback,
        // the comment animation, the cache manager and the cast consumer.
        super.onResume();
        BiUtils.sendBiData("session", "individual", "onResume");
        Log.d(TAG, "onResume()");
        // Must be cleared before playVideo below, which returns early while paused.
        mIsPause = false;

        if (mAdapter != null) {
            registerVolumeChangedListener(mActivity);
            mAdapter.updateMuteStatus(mActivity);
            mAdapter.setPause(false);
            mAdapter.createPlayerThread();
            // The list's on-screen top is recorded only once, and only in portrait, using the y
            // value from getLocationInWindow.
            if (mListView != null && !mAdapter.hasListViewTopPosition() && !isFullScreenMode) {
                int[] pos = new int[2];
                mListView.getLocationInWindow(pos);
                mAdapter.setListViewTopPosition(pos[1]);
            }
        }

        // Comments and likes are not fetched in full screen, where the list sections are not
        // shown.
        if (!isFullScreenMode) {
            getCommentLikeData(mShareFeed);
        }

        playVideo();
        triggerAnimationOfCommentSection();

        if (mCacheManager != null) {
            mCacheManager.resume();
        }

        // Every consumer added here is removed again in onPause.
        if (null != mCastManager) {
            mCastManager.addVideoCastConsumer(mCastConsumer);
            mCastManager.incrementUiCounter();
        } else {
            Log.w(TAG, "[onResume] can't add listener.");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Releases the cache and download managers before calling super.
        Log.d(TAG, "onDestroy()");
        if (mCacheManager != null) {
            mCacheManager.release();
            mCacheManager = null;
        }

        if (mDownloadManager != null) {
            mDownloadManager.release();
            mDownloadManager = null;
        }
        BiUtils.sendBiData("session", "individual", "onDestroy");

        super.onDestroy();

    }

    /**
     * Called to ask the fragment to save its current dynamic state, so it can later be reconstructed in a new instance
     * if its process is restarted. If a new instance of the fragment later needs to be created, the data you place in
     * the Bundle here will be available in the Bundle given to onCreate(Bundle), onCreateView(LayoutInflater,ViewGroup,
     * Bundle), and onActivityCreated(Bundle).
     *
     * @param outState Bundle in which to place your saved state
     * @see #onCreate
     * @see #onCreateView
     * @see #onActivityCreated
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes only the feed, the event and the link. The other keys onCreate reads on restore
        // fall back to their defaults. A null feed makes onCreate use the arguments instead.
        if (outState == null) {
            outState = new Bundle();
        }
        outState.putSerializable("COLLABORATE_ID", mShareFeed);
        outState.putSerializable("COLLABORATE_EVENT", mCE);
        outState.putString("SHARE_LINK", mShareLink);

        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Plays nothing while paused. With a cast session ready, it releases the local player and
     * hands off to cast. Otherwise it queues one delayed play message.
     */
    final void playVideo() {
        if (mIsPause) {
            Log.d(TAG, "cancel the playVideo action if fragment is not visible.");
            return;
        }
        // Casting takes priority, so the local player is released and does not play at the same
        // time.
        if (true == ZeroVideoCastManager.isCastReadyToPlay()) {
            Log.d(TAG, "[playVideo] Cast Is Ready. Don't Play Video Locally.");
            if (null != mAdapter) {
                // release the local player while the video is cast.
                mAdapter.releaseVideo();
                mIsVideoPlayed = false;
            }
            launchCastIfCastIsReady();
        } else {
            Log.d(TAG, "[playVideo] skip all conditions to play video instead.");
            if (mHandler != null && !mIsVideoPlayed) {
                mIsVideoPlayed = true;
                // mIsVideoPlayed is set before the 100 ms message is queued, so repeated calls
                // queue only one message until the flag is reset.
                mHandler.sendEmptyMessageDelayed(0, 100);
                IndividualShareViewerAdapter.gPlayed = true;
            }
        }
    }

    /**
     * Schedules the comment animation only in portrait, only after comments are loaded, and at
     * most once until onPause or updateList resets mIsPlayingComment.
     */
    private void triggerAnimationOfCommentSection() {
        Log.d(TAG, "triggerAnimationOfCommentSection()");

        if (isFullScreenMode) {
            Log.d(TAG, "Don't need to trigger animation of comment section in full screen.");
            return;
        }

        if (!mLoadedComments) {
            Log.e(TAG, "triggerAnimationOfCommentSection(), Comment does not receive yet!");
            return;
        }

        if (mHandler != null && !mIsPlayingComment) {
            mIsPlayingComment = true;
            performAnimationOfCommentSectionHandler.sendEmptyMessageDelayed(0, 1400);
        }
    }

    /**
     * Same list refresh as updateList but without releasing or replaying the video. Used when new
     * sections arrive while the video keeps playing.
     */
    final void updateListWithoutCancelPlayback() {
        Log.d(TAG, "updateListWithoutCancelPlayback()");
        if (mShareFeed != null) {
            makeDisplayList();

            if (mAdapter != null) {
                mAdapter.setData(mList);
                mAdapter.setCommentIndex(commentViewIndex);
                mAdapter.setCommentCount(mTotalCommentCount);
                mAdapter.resetCommentIndexOffset();
                mAdapter.setRemixIndex(topRemixIndex);
                notifyDataSetChanged();
            }

            // trigger animation of comment area
            triggerAnimationOfCommentSection();
        }
    }
    /**
     * Full refresh: releases the current player and resets the playback flags, rebuilds and sets
     * the rows, then plays again 50 ms later through playVideo.
     */
    final void updateList() {
        Log.d(TAG, "updateList()");
        if (mShareFeed != null) {
            if (mAdapter != null) {
                mIsVideoPlayed = false;
                IndividualShareViewerAdapter.gPlayed = false;
                // if the adapter already setting, we have to remove the old player first.
                mAdapter.releaseVideo();
                mIsPlayingComment = false;
            } else {
                Log.e(TAG, "can't release previous player, mAdapter = " + mAdapter);
            }

            makeDisplayList();
            if (mAdapter != null) {
                mAdapter.setData(mList);
                mAdapter.setCommentIndex(commentViewIndex);
                mAdapter.setCommentCount(mTotalCommentCount);
                mAdapter.resetCommentIndexOffset();
                mAdapter.setRemixIndex(topRemixIndex);
                notifyDataSetChanged();

                Log.i(TAG, "send player video Message from updateList");
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        playVideo();
                    }
                },50);
            }

            // trigger animation of comment area
            triggerAnimationOfCommentSection();
        }
    }

    /**
     * Row order: header, loading, comments, like row, description title and text, private notice
     * (two rows), participant section, remix section. Example: header, no loading row, 2 comments,
     * no description, a public event with 7 participants and 3 remixes gives header 0, comments 1
     * to 2, like 3, participant title 4, participants 5 to 9, "view all" 10, remix title 11,
     * remixes 12 to 14. So commentViewIndex is 1 and topRemixIndex is 11.
     */
    private void makeDisplayList() {
        if (mList == null) {
            mList = new ArrayList<ShareViewerLayoutFragment$ShareViewItem>();
        }
        mList.clear();

        if (null != mVideoAndOwnerItem)
            mList.add(mVideoAndOwnerItem);

        if (mShowLoading) {
            //Loading
            mList.add(new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 10, HtcResUtil.toUpperCase(mActivity, mActivity.getString(R.string.cph_loading)), isFullScreenMode));
        }
        // commentViewIndex is updated only when there are comments to insert.
        if(mCommentItemList != null && mCommentItemList.size() > 0) {
            commentViewIndex = mList.size();
            mList.addAll(mCommentItemList);
        }

        // The like row is created only once; creating it resets the adapter's liked flag to false.
        if (mLikeItem == null) {
            ArrayList<String> likeList = new ArrayList<String>();
            mLikeItem = new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, likeList);
            if (mAdapter != null)
                mAdapter.setLiked(false);
        }
        mList.add(mLikeItem);

        // The description title and text are added together, only when the description is
        // non-empty.
        if ((null != mShareFeed) && (!TextUtils.isEmpty(mShareFeed.getDescription()))) {
            // description
            mList.add(new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 8, mActivity.getString(R.string.cph_description), isFullScreenMode));
            // description content
            mList.add(new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 3, mShareFeed.getDescription(), isFullScreenMode));
        }

        // Private collaborations get two notice rows: a heading and a prompt.
        if ((mCE != null) && (!mCE.isPrivacyPublic())) {
            // private zero
            mList.add(new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 16, mActivity.getString(R.string.cph_hidden_zero), isFullScreenMode));
            mList.add(new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 17, mActivity.getString(R.string.cph_hidden_zero_prompt), isFullScreenMode));
            Log.d(TAG, " this is private zero");
        }

        String tempTitle = null;
        // With the event known, the participant title uses view type 9. Without it, the title uses
        // type 8 and a loading row follows.
        if (mCE != null) {
            ShareViewerLayoutFragment$ShareViewItem participantTitle = new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 9, mActivity.getString(R.string.cph_participant), isFullScreenMode);
            if (mParticipantList != null && mParticipantList.size() > 0) {
                mList.add(participantTitle);
                // Shows up to five participants. With exactly 5 or more, the first five are
                // followed by a "view all" row; with 7, two are left out of this list.
                if (mParticipantList.size() < 5) {
                    mList.addAll(mParticipantList);
                } else {
                    for (int i = 0; i < 5; i++) {
                        mList.add(mParticipantList.get(i));
                    }
                    mList.add(new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 4, mActivity.getString(R.string.cph_view_all_participant), isFullScreenMode));
                }
            } else if (mActivity != null) {
                String accountOwnerId = ZeroSettings.getInstance(mActivity).getAccountId();
                if (mShareFeed != null && accountOwnerId.equalsIgnoreCase(mShareFeed.getOwnerUid())) {
                    mList.add(participantTitle);

                    tempTitle = mActivity.getString(R.string.cph_you_are_the_only_user_now);
                    mList.add(new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 5, tempTitle, isFullScreenMode));
                }
            }
        } else {
            ShareViewerLayoutFragment$ShareViewItem participantTitle = new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 8, mActivity.getString(R.string.cph_participant), isFullScreenMode);
            mList.add(participantTitle);

            //Loading
            tempTitle = HtcResUtil.toUpperCase(mActivity, mActivity.getString(R.string.share_viewer_loading));
            mList.add(new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 10, tempTitle, isFullScreenMode));
        }

        // Both branches start with the remix title; loading state decides whether real rows, "no
        // remixes yet", or a loading row follows it.
        if (mLoadedRemixes) {
            // The first item will be the remix title.
            final String remixesTitle = mActivity.getString(R.string.cph_remixes);
            topRemixIndex = mList.size();
            mList.add(new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 8, remixesTitle, isFullScreenMode));
            if (mRemixList != null && mRemixList.size() > 0) {
                mList.addAll(mRemixList);
            } else {
                tempTitle = mActivity.getString(R.string.cph_no_remixes_yet);
                mList.add(new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 7, tempTitle, isFullScreenMode));
            }
        } else {
            // The first item will be the remix title.
            final String remixesTitle = mActivity.getString(R.string.cph_remixes);
            mList.add(new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 8, remixesTitle, isFullScreenMode));

            //Loading
            tempTitle = HtcResUtil.toUpperCase(mActivity, mActivity.getString(R.string.share_viewer_loading));
            mList.add(new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 10, tempTitle, isFullScreenMode));
        }
    }

    /**
     * Turns the event's share list into remix rows with view type 13. Null feeds and the share
     * shown on this page are left out. Counts and like status come from mCommentLikeMap and
     * default to zero and false. Needs mCE set.
     */
    final void prepareRemixList() {
        if (mRemixList == null) {
            mRemixList = new ArrayList<ShareViewerLayoutFragment$ShareViewItem>();
        }
        mRemixList.clear();
        List<ShareFeed> temp = mCE.getShareList();
        int listSize = (temp != null) ? temp.size() : 0;
        Log.d(TAG, String.format("prepareRemixList(): Share list count = %s", listSize));
        if (temp != null) {
            Iterator<ShareFeed> iteratorTemp = temp.iterator();
            while (iteratorTemp.hasNext()) {
                ShareFeed feed = iteratorTemp.next();
                if (feed == null)
                    continue;
                if (mShareFeed != null) {
                    // Each feed in the list needs a non-null share id for this comparison.
                    if (feed.getShareId().equals(mShareFeed.getShareId())) {
                        Log.d(TAG, String.format("skip current remix"));
                        continue;
                    }
                }

                int likeCount = 0;
                int commentCount = 0;
                boolean isLiked = false;
                if (mCommentLikeMap != null && mCommentLikeMap.containsKey(feed.getShareId())) {
                    CountData data = mCommentLikeMap.get(feed.getShareId());
                    if (data != null) {
                        likeCount = data.getLikeCount();
                        commentCount = data.getCommentCount();
                        isLiked = data.getLikeStatus();
                        Log.d(TAG, String.format("mCommentLikeMap(%s): %s, %s, %s", feed.getDescription(), likeCount, isLiked, commentCount));
                    }
                }
                Log.d(TAG, String.format("prepareRemixList() add CountData (%s, %s, %s, %s)", feed.getDescription(), likeCount, isLiked, commentCount));

                // A share without a cover gets an empty image URL.
                MediaItem cover = feed.getCover();
                ShareViewerLayoutFragment$ShareViewItem item = new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 13, (cover != null) ? cover.getUrl() : "",
                        CommonUtils.getDisplayName(feed.getFirstName(), feed.getLastName(), null), feed.getTitle(),
                        feed.getShareId(), feed.getCollaborateId(), likeCount, isLiked, commentCount);
                // add this remix item into list
                mRemixList.add(item);
            }
        }
    }

    /** {@inheritDoc}. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two request codes, 500 and 600; every other code is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, String.format("onActivityResult(%s, %s, %s)", requestCode, resultCode, data));
        Bundle bundle = null;

        switch (requestCode) {
            // Code 500, result OK with extras: shows the success toast and invites the chosen
            // profiles into this collaboration. It then falls through to the 600 handling below.
            case 500:
                if (Activity.RESULT_OK == resultCode) {
                    bundle = data.getExtras();
                    if (bundle != null) {
                        Toast.makeText(mActivity, R.string.cph_invite_collaborators_success, Toast.LENGTH_SHORT).show();
                        @SuppressWarnings("rawtypes")
                        ArrayList profiles = (ArrayList)bundle.getSerializable("friend_list");
                        if (profiles != null && profiles.size() > 0) {
                            @SuppressWarnings("unchecked")
                            ArrayList<Collaborator> collaborators = CollaborateUtils.getInviteCollaborators(profiles);
                            // invite the selected friends
                            ShareRequests.getInstance(mActivity).inviteFriends(new InviteFriendsResultListener(this), mCE.getCollaborateId(), collaborators, mCE.getEventId());
                        }
                    }
                }
                // the participant handling below also runs for this request

            case 600:
                Log.e(TAG, String.format("onActivityResult() from all participant"));
                if (Activity.RESULT_OK == resultCode) {
                    if (data == null) {
                        Log.e(TAG, String.format("data is null!"));
                        break;
                    }

                    // The extra maps a user id to a FollowStatus ordinal. A value of 2, for
                    // example, selects the third constant in declaration order. Only ids already
                    // in the map are updated; unknown ids are ignored.
                    @SuppressWarnings("unchecked")
                    HashMap<String, Integer> changedEvents = (HashMap<String, Integer>)data.getExtras().getSerializable(Intent.EXTRA_KEY_EVENT);
                    if (changedEvents != null && mParticipantFollowingStatusMap != null) {
                        FollowStatus[] values = FollowStatus.values();
                        // we need to update current participant list
                        for (Map.Entry<String, Integer> event : changedEvents.entrySet()) {
                            String id = event.getKey();
                            int followStatus = event.getValue();
                            if (mParticipantFollowingStatusMap.containsKey(id)) {
                                mParticipantFollowingStatusMap.put(id, values[followStatus]);
                            }
                        }

                        // Rebuilds and re-sorts the participant rows from the updated statuses
                        // before the UI message redraws them.
                        prepareParticipantList();
                    }

                    // Any pending message 1 is removed before a new one is sent, so only one
                    // refresh is queued.
                    if (mUIUpdateHandler != null) {
                        if (mUIUpdateHandler.hasMessages(1))
                            mUIUpdateHandler.removeMessages(1);
                        mUIUpdateHandler.sendEmptyMessage(1);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens ErrorDisplayActivity with error code 301 in a new task and keeps the notification.
     */
    final void serverErrorDialog() {
        Intent intent = new Intent(mActivity, ErrorDisplayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("error_code", 301);
        intent.putExtra("remove_notification", false);
        startActivity(intent);
    }

    final void serverVersionUpgradeDialog() {
         // Same as serverErrorDialog but with error code 302.
         Intent intent = new Intent(mActivity, ErrorDisplayActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.putExtra("error_code", 302);
         intent.putExtra("remove_notification", false);
         startActivity(intent);
     }


    final void serverAccountBannedDialog() {
         // Same as serverErrorDialog but with error code 303.
         Intent intent = new Intent(mActivity, ErrorDisplayActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.putExtra("error_code", 303);
         intent.putExtra("remove_notification", false);
         startActivity(intent);
     }

    /** Click share link to share. */
    private void shareLink() {
        // Does nothing when there is no activity or it is finishing or destroyed, since the
        // chooser intent needs a live activity.
        if (null == mActivity) {
            Log.w(TAG, "shareLink, mActivity == null");
            return;
        }
        if ((mActivity.isFinishing()) || (mActivity.isDestroyed())) {
            Log.w(TAG, "shareLink, activity is finishing or destroyed");
            return;
        }
        // The subject template loses its leading colon prefix. Its %s becomes the quoted title, or
        // the no_title string, and {user_name} becomes the owner's first and last name. Example:
        // title "Beach" and owner "First Last" give "... 'Beach' ... First Last".
        String title = ShareUtils.removePrefixColon(getString(R.string.share_link_listview_title));
        if (null != mShareFeed) {
            title = String.format(title, "'" + (TextUtils.isEmpty(mShareFeed.getTitle()) ? getString(R.string.no_title) : mShareFeed.getTitle()) + "'");
        } else {
            title = String.format(title, "'" + getString(R.string.no_title) + "'");
            Log.w(TAG, "shareLink, mGlobalEvent == null");
        }

        String accountName = ZeroSettings.getInstance(mActivity).getMyProfile().trim();
        String name;
        if (mShareFeed != null) {
            name = mShareFeed.getFirstName() + " " + mShareFeed.getLastName();
        } else {
            // With no feed, the user's own profile name is used in place of the owner's.
            name = accountName;
        }
        title = title.replace("{user_name}", name);
        String subject = title;
        StringBuilder body = new StringBuilder();
        // The body is the invitation text, with {user_name} set to the user's own profile name,
        // then a newline and mShareLink.
        String prefix = getString(R.string.share_link_invitation);
        String newPrefix = prefix.replace("{user_name}", ZeroSettings.getInstance(mActivity).getMyProfile().trim());
        body.append(newPrefix).append("\n").append(mShareLink);
        String shareId = mShareFeed != null ? mShareFeed.getShareId() : "";
        Intent intent = ShareUtils.prepareShareViaIntent(subject, body.toString(), shareId);
        mActivity.startActivity(intent);
    }

   @Override
    public void onDeleteComfirmed() {
        Log.d(TAG, "onDeleteRemixComfirmed");
        if (!isNetworkConnected()) {
            Log.d(TAG, "onDeleteRemixComfirmed: network is not available");
            NetworkTools.showNetworkDisconnectedToast(mActivity);
            dismissDeletingDialog();
            return;
        }
        if (mShareFeed == null) {
            Log.e(TAG, "ShareFeed is null!");
            dismissDeletingDialog();
            return;
        }

        // The delete request takes a set, so the single share id is wrapped in a one-element set.
        Set<String> idsToDelete = new HashSet<String>();
        idsToDelete.add(mShareFeed.getShareId());
       if(mActivity == null){
           Log.d(TAG, "mAcitivity is null");
           dismissDeletingDialog();
           return;
       }
         // show delete progress dialog
        showDeletingDialog();

        // notify homepage that the remix is being deleted
        FeedManager.notifyDeletingRemix(mActivity, mShareFeed.getCollaborateId(), mShareFeed.getShareId(), 201);
        // The progress dialog stays up until DeleteShareListener, built with this fragment,
        // handles the result.
        ShareRequests.getInstance(mActivity).deleteShare(new DeleteShareListener(this), idsToDelete);
    }

    /**
     * Registers only when no helper exists yet, so repeated onResume calls do not stack receivers.
     */
    final void registerVolumeChangedListener(Activity context) {
        if ((mVolumeChangedHelper == null) && (context != null)) {
            // Using STREAM_MUSIC makes the hardware volume keys change media volume while this
            // screen is shown.
            context.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // The helper keeps the adapter that is current at this moment, which is why the
            // callers register only once mAdapter is non-null.
            mVolumeChangedHelper = new VolumeChangedHelper(context, mAdapter);
            mVolumeChangedHelper.registerBroadcaseReceiver();
        }
    }

    private void unregisterVolumeChangedListener() {
        if (mVolumeChangedHelper != null) {
            mVolumeChangedHelper.unregisterBroadcaseReceiver();
            mVolumeChangedHelper = null;
        }
    }

    /**
     * Besides notifying the adapter, it performs the one-time scroll to the remix section and adds
     * the pre-draw listener so it runs before the refreshed rows draw.
     */
    final void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (mEnterDetailAndScrollToRemixSection) {
            Log.d(TAG, "First scroll to remix section");
            if (mUIUpdateHandler != null) {
                mUIUpdateHandler.sendEmptyMessage(7);
            }

            mEnterDetailAndScrollToRemixSection = false;
        }
        if (mListView != null) {
            ViewTreeObserver viewTreeObserver = mListView.getViewTreeObserver();
            if (null != viewTreeObserver) {
                viewTreeObserver.addOnPreDrawListener(mOnPreDrawListener);
            }
        }
    }

    /**
     * Collects the share ids of all non-null collaborators and requests those shares;
     * TotalRemixesCountListener receives them. Example: collaborators with [a, b] and [c] give 3
     * ids. Needs a non-null event and collaborator list.
     */
    final void fetchTotalRemixesCount(CollaborateEvent ce) {
        List<String> shareIdList = new ArrayList<String>();
        // get all shareIDs
        List<Collaborator> cList = ce.getCollaborators();
        for (Collaborator collaborator : cList) {
            if (collaborator == null) {
                continue;
            }
            List<String> shareIds = collaborator.getShareIds();
            shareIdList.addAll(shareIds);
        }

        Log.d(TAG, "mOnCollaborateListReadyListener, onListReady, shareIdList size: " + shareIdList.size());
        // Reset before the request, so until the listener responds the count reads 0.
        mTotalRemixesCount = 0;

        // get all shares with ids
        ShareRequests.getInstance(mActivity).getShares(new TotalRemixesCountListener(this), shareIdList);
    }

    /**
     * Logs and does nothing when there is no feed to take a collaborate id from.
     */
    final void fetchCollaborateEvent() {
        Log.d(TAG, String.format("fetchCollaborateEvent()"));

        // check if activity is exist.
        if (null == mActivity) {
            Log.w(TAG, "initCollaborateEvent, mActivity is null.");
            return;
        }
        if (null == mShareFeed) {
            Log.w(TAG, "initCollaborateEvent, mGlobalEvent is null.");
        } else {
            // get the collaboration with its id
            Gateways.getCollaborateGateway(mActivity)
                    .getCollaborationById(mOnCollaborateListReadyListener, mShareFeed.getCollaborateId());
        }
    }

    /**
     * Participants are built right away from the current follow map. The slower loading runs on
     * the background task. The list is then pushed without stopping the video.
     */
    final void fetchAndDisplayParticipantAndRemixSection(CollaborateEvent ce) {
        if (ce == null) {
            Log.e(TAG, "[fetchAndDisplayParticipantAndRemixSection] ce is null!");
            return;
        }

        prepareParticipantList();

        // The shares, remix list, counts and followees are loaded and the clips downloaded on the
        // shared serial executor, off the main thread (ParticipantAndRemixFetchTask).
        new ParticipantAndRemixFetchTask(this, ce).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        updateListWithoutCancelPlayback();
    }

    /**
     * Builds participant rows from mCE's collaborators, skipping null entries, the share's owner
     * and anyone whose status contains "visitor". Needs mCE set.
     */
    final void prepareParticipantList() {
        if (mParticipantList == null) {
            mParticipantList = new ArrayList<ShareViewerLayoutFragment$ShareViewItem>();
        }
        mParticipantList.clear();

        List<Collaborator> cList = mCE.getCollaborators();
        String displayName = null;
        FollowStatus followStatus = FollowStatus.NA;

        if (cList != null) {
            for (Collaborator collaborator : cList) {
                if (null == collaborator) {
                    continue;
                }
                // When there is no follow map, every row keeps NA. With a map, a missing id also
                // falls back to NA.
                if (mParticipantFollowingStatusMap != null) {
                    followStatus = mParticipantFollowingStatusMap.get(collaborator.getId());
                    if (followStatus == null) {
                        followStatus = FollowStatus.NA;
                    }
                }
                displayName = CommonUtils.getDisplayName(collaborator.getFirstName(), collaborator.getLastName(), collaborator.getEmail());
                Log.d(TAG, String.format("id: %s, displayName: %s, status: %s, follow status: %s, myId: %s, email: %s",
                        collaborator.getId(), displayName, collaborator.getStatus(), followStatus, mShareFeed.getOwnerUid(), collaborator.getEmail()));
                if (mShareFeed != null) {
                    if (collaborator.getId().equalsIgnoreCase(mShareFeed.getOwnerUid())) {
                        Log.d(TAG, String.format("skip remix owner: %s", displayName));
                        continue;
                    }
                }

                // Collaborator status.
                if (!TextUtils.isEmpty(collaborator.getStatus()) && collaborator.getStatus().contains("visitor")) {
                    String status = collaborator.getStatus();
                    Log.d(TAG, String.format("skip visitor: %s, status = %s", displayName, status));
                    continue;
                }
                // Marked as remixed when the collaborator hosts the collaboration or has status
                // "join" or "remixer".
                boolean isRemixed = collaborator.isCollaborationHost() || "join".equals(collaborator.getStatus())
                        || "remixer".equals(collaborator.getStatus());

                ShareViewerLayoutFragment$ShareViewItem tmp = new ShareViewerLayoutFragment$ShareViewItem(ShareViewerLayoutFragment.this, 12, collaborator.getAvatar(), displayName, null, collaborator.getId(), collaborator.getId(), followStatus, isRemixed);

                mParticipantList.add(tmp);
            }

            // Order: Following, then Requested, then Unfollowing, then NA, then any other value.
            // Collections.sort is stable, so rows with the same status keep their collaborator
            // order.
            Collections.sort(mParticipantList, new Comparator<ShareViewerLayoutFragment$ShareViewItem>() {
                @Override
                public int compare(ShareViewerLayoutFragment$ShareViewItem svi1, ShareViewerLayoutFragment$ShareViewItem svi2) {
                    if (svi1.mFollowingStatus == svi2.mFollowingStatus) {
                        return 0;
                    } else if (svi1.mFollowingStatus == FollowStatus.Following) {
                        return -1;
                    } else if (svi2.mFollowingStatus == FollowStatus.Following) {
                        return 1;
                    } else if (svi1.mFollowingStatus == FollowStatus.Requested) {
                        return -1;
                    } else if (svi2.mFollowingStatus == FollowStatus.Requested) {
                        return 1;
                    } else if (svi1.mFollowingStatus == FollowStatus.Unfollowing) {
                        return -1;
                    } else if (svi2.mFollowingStatus == FollowStatus.Unfollowing) {
                        return 1;
                    } else if (svi1.mFollowingStatus == FollowStatus.NA) {
                        return -1;
                    } else if (svi2.mFollowingStatus == FollowStatus.NA) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Requests comment and like counts plus like status for every share in the event, one pair of
     * requests per CLS server. An empty or missing share list sends UI message 0 instead.
     */
    final void loadRemixCommentLikeList() {
        List<ShareFeed> shareList = mCE.getShareList();
        if (shareList == null || shareList.isEmpty()) {
            mUIUpdateHandler.sendEmptyMessage(0);
            return;
        }

        // split shareIds by CLS server
        MultiMap<String, String> shareIdMap = new MultiMap<String, String>();
        String shareId = null;
        for (ShareFeed feed : shareList) {
            if (feed == null) {
                continue;
            }
            shareId = feed.getShareId();
            if (feed == null)
                continue;
            // Groups share ids by server. Example: s1 and s2 on server A and s3 on server B give
            // two keys and four requests.
            shareIdMap.put(feed.getClsServer(), shareId);
        }
        // separate request by cls server
        Set<String> clses = shareIdMap.keySet();
        for (String cls : clses) {
            List<String> ids = shareIdMap.get(cls);

            CommentLikeGateway clGateway = CommentLikeGatewayImpl.getInstance(mActivity);
            clGateway.getCommentLikeCount(new ShareCommentLikeCountListener(this), ids, cls);

            // get like status for each file
            clGateway.checkAllLikesStatus(new ShareLikeStatesListener(this), ids, cls);
        }
    }

    /**
     * Splits collaborators into the account owner and the others, then asks for the owner's
     * followees among the others. It needs mCE and its collaborator list set.
     */
    final void loadAccountownerFolloweeList() {
        Log.d(TAG, "loadAccountownerFolloweeList()");

        Collaborator accountOwner = null;
        List<String> otherCollaboratorIp = new ArrayList<String>();
        List<Collaborator> cList = mCE.getCollaborators();
        for (Collaborator collaborator : cList) {
            if (collaborator.isAccountOwner()) {
                accountOwner = collaborator;
            } else {
                otherCollaboratorIp.add(collaborator.getId());
            }
        }

        // Without an account owner there is nothing to query, so the participant refresh message
        // is sent directly.
        if (accountOwner == null) {
            Log.e(TAG, "can not get account owner");
            if (mUIUpdateHandler != null) {
                if (mUIUpdateHandler.hasMessages(1))
                    mUIUpdateHandler.removeMessages(1);
                mUIUpdateHandler.sendEmptyMessage(1);
            }
            return;
        }

        // An owner with no other collaborators also skips the request and refreshes directly.
        if (otherCollaboratorIp.isEmpty()) {
            Log.e(TAG, "no other collaborators to query");
            if (mUIUpdateHandler != null) {
                if (mUIUpdateHandler.hasMessages(1))
                    mUIUpdateHandler.removeMessages(1);
                mUIUpdateHandler.sendEmptyMessage(1);
            }
            return;
        }

        final String myId = accountOwner.getId();
        final List<String> idList = otherCollaboratorIp;
        // The followee query is sent with relation types 0 and 1.
        List<Integer> type = new ArrayList<Integer>();
        type.add(0);
        type.add(1);

        ServerApi.getInstance(mActivity).getFollowees(new ParticipantFollowStatusListener(this), myId, type, idList);
    }

    /**
     * init <UserId, FollowStatus> map from participant list and followee list
     */
    final HashMap<String, FollowStatus> makeParticipantFollowingStatusMap(List<FollowItem> followeeList) {
        // Mapping rules: no event gives an empty map; a null followee list gives NA for everyone;
        // otherwise the account owner gets NA, followees with status 0 get Requested, other
        // followees get Following, and everyone else gets Unfollowing. Example: owner O, A and B
        // with followees [A at status 0] give O NA, A Requested, B Unfollowing.
        HashMap<String, FollowStatus> map = null;
        if ((mCE == null) || (mCE.getCollaborators() == null)) {
            Log.e(TAG, "Collaboration is null or collaborators are null.");
            map = new HashMap<String, FollowStatus>();
            return map;
        }
        map = new HashMap<String, FollowStatus>();

        List<Collaborator> list = mCE.getCollaborators();
        FollowStatus status = null;
        // This loop only logs the followees; the mapping happens below.
        if (followeeList != null) {
            for (FollowItem item : followeeList) {
                if (item == null)
                    continue;
                String displayName = CommonUtils.getDisplayName(item.getFirstName(), item.getLastName(), item.getContactEmailAddress());
                Log.d(TAG, String.format("followItem %s: %s", displayName, item.getStatus()));
            }
        }
        // followee list is null
        if (followeeList == null) {
            for (Collaborator collaborator : list) {
                map.put(collaborator.getId(), FollowStatus.NA);
            }
        } else {
            // check the status of collaboration
            for (Collaborator collaborator : list) {
                String id = collaborator.getId();
                if (collaborator.isAccountOwner()) {
                    Log.d(TAG, String.format("%s is account owner!", CommonUtils.getDisplayName(collaborator.getFirstName(), collaborator.getLastName(), collaborator.getEmail())));
                    map.put(id, FollowStatus.NA);
                    continue;
                }
                // check whether exist in follow list
                status = FollowStatus.Unfollowing;
                // A linear scan per collaborator. The first followee with a matching id decides
                // the status.
                for (FollowItem item : followeeList) {
                    if (id.equals(item.getId())) {
                        if (item.getStatus() == 0) {
                            status = FollowStatus.Requested;
                        } else {
                            status = FollowStatus.Following;
                        }
                        Log.d(TAG, String.format("cr (%s) is %s, followStatus = %s",
                                CommonUtils.getDisplayName(collaborator.getFirstName(), collaborator.getLastName(), collaborator.getEmail()),
                                item.getStatus(),
                                status));
                        break;
                    }
                }

                map.put(id, status);
            }
        }

        return map;
    }

    private void showDeletingDialog() {
        // Any earlier dialog is dismissed first, so the field always refers to the one that is
        // showing.
        dismissDeletingDialog();
        mDeletingDialog = HtcProgressDialog.show(mActivity, "", getString(R.string.deleting_msg), true, false);
    }

    /**
     * Callable more than once; after the first call the field is null and nothing happens.
     */
    final void dismissDeletingDialog() {
        if (mDeletingDialog != null) {
            mDeletingDialog.dismiss();
            mDeletingDialog = null;
        }
    }

    final void showNoRemixDialog() {
        // While a delete is in progress, the deleted-share message is not shown on top of the
        // progress dialog.
        if (mDeletingDialog != null && mDeletingDialog.isShowing()) {
            Log.v(TAG, "Deleteing..., mDeletingDialog is still showing, return");
            return;
        }

        if (null != mActivity) {
            GeneralErrorDialog dlg = GeneralErrorDialog.newInstance(
                    mActivity, R.string.cph_deleted_msg1, R.string.cph_deleted_msg2, R.string.ok, true);
            if (dlg != null) {
                DialogHelper.showDialog(mActivity, dlg, true);
            }
        } else {
            Log.d(TAG, "showNoRemixDialog, mActivity is null!");
        }
    }

    /**
     * Requests the single share by id; RemixCheckCallback receives the result. Does nothing
     * without an activity or with an empty id.
     */
    private void checkRemixAvailable(String shareId) {
        if (null == mActivity) {
            Log.d(TAG, "RemixAvailableCheck, mActivity is null.");
            return;
        }
        if (TextUtils.isEmpty(shareId)) {
            Log.w(TAG, "RemixAvailableCheck, shareId is empty.");
            return;
        }
        Log.d(TAG, "RemixAvailableCheck, shareId: " + shareId);
        ShareRequests shareGateway = ShareRequests.getInstance(mActivity);
        List<String> shareIds = new ArrayList<String>();
        shareIds.add(shareId);
        shareGateway.getShares(new RemixCheckCallback(this), shareIds);
    }

    /** {@inheritDoc}. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes full-screen mode from the new orientation, then lets the UI handler rearrange
        // the views with message 17.
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");

        setOriention();

        if (mUIUpdateHandler != null) {
            mUIUpdateHandler.sendEmptyMessage(17);
        }
    }

    /**
     * Full screen hides the action bar and sets FLAG_FULLSCREEN. Leaving it shows the bar, turns
     * off the extended bar's full-screen and transparent modes, and clears the flag.
     */
    private void updateActivityOrientation(boolean isFullScreen) {
        if (isFullScreen) {
            if (mActivity.getActionBar() != null) {
                mActivity.getActionBar().hide();
            }
        } else {
            if (mActivity.getActionBar() != null) {
                mActivity.getActionBar().show();
            }

            ActionBarExt actionBarExt = ActionBarHelper.setActionBar(mActivity);
            if (null != actionBarExt) {
                Log.d(TAG, String.format("set full screen mode (%s)", isFullScreen));
                actionBarExt.setFullScreenEnabled(isFullScreen);
                actionBarExt.setTransparentEnabled(isFullScreen);
            }
        }

        Window window = mActivity.getWindow();
        // set the full screen flag
        if (window != null) {
            if (isFullScreen) {
                Log.d(TAG, "add full screen flag");
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                Log.d(TAG, "clear full screen flag");
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        // On ZeroMainActivity, the action bar inset follows the mode: on in portrait, off in full
        // screen.
        if (mActivity instanceof ZeroMainActivity) {
            HtcConfigurationHelper.setInsetActionBar((isFullScreen ? false : true), 
                                                        ((ZeroMainActivity)mActivity).mTransparentStatusbarLayout);
        }
    }

    /**
     * Opened in onCreate only when a share is being shown; otherwise it stays null.
     */
    private SharedPreferences mSharePref = null;

    final void setSharedPreferences(String key, boolean value){
        if (mSharePref != null) {
            SharedPreferences.Editor editor = mSharePref.edit();
            editor.putBoolean(key, value);
            // apply() commits in memory at once and writes to disk in the background, so this call
            // does not block.
            editor.apply();
        }
    }

    /**
     * A missing "quick_tips" key means the tips have never been recorded, so it returns true.
     * Otherwise it returns the stored value, and false when no preferences were opened.
     */
    final boolean isLaunchQuickTips() {
        boolean bNeedLaunchTips = false;
        if (mSharePref != null) {
            if (!mSharePref.contains("quick_tips")) {
                bNeedLaunchTips = true;
            } else {
                bNeedLaunchTips = mSharePref.getBoolean("quick_tips", false);
            }

        }
        return  bNeedLaunchTips;
    }

    /**
     * With bFast, the download runs on the serial background executor. Otherwise it runs on the
     * calling thread. It does nothing without a download manager.
     */
    public void triggerDownloadContentOfCollaborateEvent(boolean bFast, final CollaborateEvent ce) {
        if (null != mDownloadManager) {
            Log.d(TAG, ": AsyncTask...");
            if (bFast) {
                // The task holds its own reference to the manager, so onDestroyView clearing the
                // field does not affect a download already queued.
                final CollaborationDownloadManager downloadManager = mDownloadManager;
                AsyncTask task = new AsyncTask() {
                    String info = TAG;
                    @Override
                    protected Object doInBackground(Object... params) {
                        Log.d(TAG, ": download ...");
                        downloadManager.download(ce);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        Log.d(TAG, "onPostExecute->" + info);
                    }
                };
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                Log.d(TAG, ": download ...");
                mDownloadManager.download(ce);
            }
        }
    }

    /**
     * Returns the video's on-screen rectangle, unclipped, or null when it lies entirely above or
     * below the list. Example: list 100 to 900 with video 50 to 400 returns that rectangle; video
     * top 950 returns null.
     */
    final Rect getVideoVisibleRect() {
        int videoTop = -1;
        int videoBottom = -1;
        int videoLeft = -1;
        int videoRight = -1;
        int listTop = -1;
        int listBottom = -1;

        // get list view top and bottom position
        if (null != mListView) {
            int[] listViewLocation = new int[2];
            mListView.getLocationOnScreen(listViewLocation);
            listTop = listViewLocation[1];
            listBottom = listViewLocation[1] + mListView.getHeight();
        } else {
            Log.d(TAG, "[getVideoVisibleRect] list view is invalid");
        }

        // get video top and bottom position
        if (null != mAdapter) {
            View textureView = mAdapter.getTextureView();
            if (null != textureView) {
                int[] textureViewLocation = new int[2];
                textureView.getLocationOnScreen(textureViewLocation);
                videoTop= textureViewLocation[1];
                videoBottom = textureViewLocation[1] + textureView.getHeight();
                videoLeft = textureViewLocation[0];
                videoRight = textureViewLocation[0] + textureView.getWidth();
            } else {
                Log.d(TAG, "[getVideoVisibleRect] texture view is invalid");
            }
        } else {
            Log.d(TAG, "[getVideoVisibleRect] adapter is invalid");
        }
        Log.d(TAG, "[getVideoVisibleRect] list(" + listTop + "," + listBottom + "), video(" + videoLeft + "," + videoTop + "," + videoRight + "," + videoBottom + ")");

        // the video must overlap the list vertically
        if (videoBottom < listTop) {
            return null;
        }
        if (videoTop > listBottom) {
            return null;
        }
        return new Rect(videoLeft, videoTop, videoRight, videoBottom);
    }

    /**
     * Releases the local player. It then either shows the casting cover when the receiver already
     * holds this share, or asks the UI handler (message 20) to load it.
     */
    final void launchCastIfCastIsReady() {
        if (!ZeroVideoCastManager.isCastReadyToPlay()) {
            Log.d(TAG, "[launchCastIfCastIsReady] cast is not ready. Do Nothing.");
            return;
        }
        if (null != mAdapter) {
            mIsVideoPlayed = false;
            mAdapter.releaseVideo();
        }
        // Without a feed there is nothing to cast, so the waiting cover is shown instead.
        if (mShareFeed == null) {
            Log.w(TAG, "[launchCastIfCastIsReady] Failed. Shared Feed is Null. Show WaitingCover. " + mShareFeed);
            if (null != mAdapter) {
                mAdapter.showHideWaitingCover(true);
            }
        } else if (mCastManager != null && mShareFeed != null) {
            String openIdInRemoteCast = null;
            MediaInfo mediaInfo = mCastManager.getCachedMediaInfo();
            if (mediaInfo != null) {
                // The remote share id is read from the "shared_id" metadata key. Cached media info
                // is tried first to avoid asking the receiver.
                openIdInRemoteCast = mediaInfo.getMetadata().getString("shared_id");
                com.htc.zero.utils.LogHelper.logDebug(TAG, "[launchCastIfCastIsReady] Cached Remote Shared ID = " + openIdInRemoteCast);
            } else {
                try {
                    mediaInfo = mCastManager.getRemoteMediaInformation();
                    if (mediaInfo != null) {
                        openIdInRemoteCast = mediaInfo.getMetadata().getString("shared_id");
                    }
                    com.htc.zero.utils.LogHelper.logDebug(TAG, "[launchCastIfCastIsReady] Remote Shared ID   = " + openIdInRemoteCast);
                } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                    com.htc.zero.utils.LogHelper.logInfo(TAG, "[launchCastIfCastIsReady] Get Remote MediaInformation failed. " + e);
                }
            }

            String openIdOfCurrentShareFeed = mShareFeed.getShareId();
            // Only an exact, non-null id match counts as already casting. Any other case sends a
            // fresh load request.
            if (openIdOfCurrentShareFeed != null && openIdInRemoteCast != null && openIdOfCurrentShareFeed.equals(openIdInRemoteCast)) {
                com.htc.zero.utils.LogHelper.logDebug(TAG, "[launchCastIfCastIsReady] The same sharedID, don't play again.");
                if (null != mAdapter) {
                    mAdapter.showHideWaitingCover(false);
                }
                showHideCastingCover(true);
            } else {
                Log.d(TAG, "[launchCastIfCastIsReady] CAST_LOAD_MEDIA");
                if (mUIUpdateHandler != null) {
                    // A pending load message is removed first, so quick repeated calls queue a
                    // single load.
                    if (mUIUpdateHandler.hasMessages(20))
                        mUIUpdateHandler.removeMessages(20);
                    mUIUpdateHandler.sendEmptyMessage(20);
                }
            }
        } else {
            com.htc.zero.utils.LogHelper.logInfo(TAG, "[launchCastIfCastIsReady] CastManager or ShareFeed is Null. " + mCastManager + ", " + mShareFeed);
        }
    }

    /**
     * Shows or hides the adapter's casting cover, naming the cast device when shown. It expects
     * mCastManager to be set whenever the cover is shown.
     */
    final void showHideCastingCover(boolean bShow) {
        if (null != mAdapter) {
            mAdapter.showHideCastingCover(bShow);
            if (true == bShow) {
                mAdapter.setCastingText(mCastManager.getDeviceName());
            }
        } else {
            Log.w(TAG, "[showHideCastingCover] Failed. Adapter is Null");
        }

        // Lock orientation to portrait while casting.
        if (true == bShow) {
            if (null != mActivity) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (null != mActivity) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    private void createCastManager(View v) {
        // The cast manager is initialized with the app id string resource, and the consumer is
        // bound to this fragment for onResume to register.
        mCastManager = ZeroVideoCastManager.initialize(mActivity.getApplicationContext(), getString(R.string.app_id), null, null);
        mCastConsumer = new CastCallback(this);
    }

}
