/*
 * Shows a collaboration event's clips as a list of per-collaborator rows, each row holding three
 * cover thumbnails that a MediaCacheManager decodes and delivers through callbacks. onCreate takes
 * the event from the parent CollaborationViewerFragment and builds the cache manager in a paused
 * state; onCreateView inflates the list and builds the collaborator collections; onResume resumes
 * the cache, refreshes the viewer's own collaborator data, rebuilds the list or an empty view and
 * registers a receiver for clip updates, which onPause undoes. Bitmap callbacks turn a flat bitmap
 * index into a row (index / 3) and a cover slot (index % 3). Finished external downloads are
 * batched through a delayed handler message into one broadcast of the current clip list to the
 * full-screen viewer.
 */
package com.htc.zero.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcFooterTextButton;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment.ClipItem;
import com.htc.videohighlights.item.CollaborationViewerClipsFragment.ClipItemPortfolio;
import com.htc.zero.R;
import com.htc.zero.a.ClipsDataHost;
import com.htc.zero.a.CollaborationDownloadHost;
import com.htc.zero.activity.FullScreenMediaViewer;
import com.htc.zero.app.AppValues;
import com.htc.zero.download.CollaborationDownloadManager;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.modules.util.BitmapRetrieverListener;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.MediaCacheManager.ExternalDownloadListener;
import com.htc.zero.modules.util.GalleryBitmapDrawable;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.ZeroLog;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.view.ClipsItemView;
import com.htc.zero.view.ClipsView;
import com.htc.zero.widget.PageItemBaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the ClipsView's data binder (ClipsDataHost) and as the cache manager's external download
 * listener, so both the list and the cache call back into this fragment.
 */
public class CollaborationViewerClipsFragment extends PageItemBaseFragment
                                              implements ClipsDataHost, ExternalDownloadListener
{
    /**
     * Gates the verbose Log.e output in the handler and in onDownloaded.
     */
    final static boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    final static String TAG = "[" + AppValues.TAG + "]" + "[" + CollaborationViewerClipsFragment.class.getSimpleName() + "]";

    /**
     * Created in onCreate and released and set to null in onDestroy, which is why the scroll and
     * pre-draw listeners check it for null before use.
     */
    MediaCacheManager<CacheFeedItem> mCacheManager = null;

    ClipsView mClipsView;
    CollaborateEvent mEventInfo;
    Context mContext;
    /**
     * First visible row from the latest onScroll; it stays -1 until the list scrolls, and is
     * multiplied by 3 to get the first flat bitmap index for precaching.
     */
    int mStartIndex = -1;
    /**
     * Last scroll state passed to the cache; starting at -1 means the first real state always
     * differs and is forwarded.
     */
    int mScrollState=-1;

    private BroadcastReceiver mBroadcastReceiver;
    private ClipsView.ViewMode mClipsViewMode = ClipsView.ViewMode.ViewModeCollaboration;
    private View mView = null;
    /**
     * Built in onCreateView and rebuilt in setupClipsView; getTotalMediaItemCount iterates it, so
     * it must exist before onResume runs.
     */
    private List<ClipsView.MediaItemCollection> mMediaItemCollectionList;
    private HtcFooterTextButton mAddClipsButton;
    /**
     * True from onCreate until the end of the first onResume; it chooses between the first
     * download request and the refresh of the viewer's own collaborator on later resumes.
     */
    private boolean mJustCreated;
    private HtcEmptyView mEmptyView;

    /**
     * Runs the delayed full-screen notification posted by onDownloaded.
     */
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_EVENT_NOTIFY_FULL_SCREEN_DOWNLOADED:
                {
                    CollaborationViewerFragment parent = (CollaborationViewerFragment)getParentFragment();
                    // The message is delivered about three seconds after it was posted, so the
                    // parent's state is checked again here: the notification goes out only if the
                    // full-screen viewer was launched and neither the parent nor its activity is
                    // going away.
                    if ( null != parent &&
                         true == parent.hasLaunchFullscreenview() &&
                         false == parent.isRemoving() &&
                         null != parent.getActivity() &&
                         false == parent.getActivity().isFinishing() ) {
                        notifyFullScreenMediaDownloaded();
                        if (DEBUG) {
                            Log.e(TAG, "send update intent to FV");
                        }
                    } else {
                        if (DEBUG) {
                            Log.e(TAG, "skip notify to FV");
                        }
                    }
                    //no break;
                }
                // The case above falls through to here, and this branch only breaks, so the
                // fall-through has no further effect.
                default:
                    break;
            }
        }
    };

    /**
     * Runs once: it removes itself before doing any work, so precaching starts only on the first
     * draw after registration. With row 4 as the first visible row, precaching starts at flat
     * index 12.
     */
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener= new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (mClipsView !=null) {
                ViewTreeObserver vto=mClipsView.getViewTreeObserver();
                if ( vto !=null ){
                    vto.removeOnPreDrawListener(mOnPreDrawListener);
                }
            }
            // An empty list has no positions to precache from.
            if( mCacheManager != null && null != mClipsView && 0 < mClipsView.getCount() ) {
                int pos = mClipsView.getFirstVisiblePosition();
                mCacheManager.startPrecacheAt(pos*3);
            }
            return true;
        }
    };

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener(){
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Only records the row; precaching is started from onScrollStateChanged, not on every
            // scroll frame.
            if(firstVisibleItem != mStartIndex){
                mStartIndex = firstVisibleItem;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Each change in scroll state is forwarded to the cache and restarts precaching from
            // the first bitmap of the last recorded row, e.g. row 5 gives index 15.
            if ( scrollState!=mScrollState ) {
                MediaCacheManager<CacheFeedItem> tmpCache = mCacheManager;
                if (tmpCache != null) {
                    tmpCache.setScrollState(scrollState);
                    tmpCache.startPrecacheAt(mStartIndex * 3);
                }
                mScrollState = scrollState;
            }
        }
    };

    /**
     * Maps flat bitmap indexes from the cache onto cover image views in the visible rows, clearing
     * a cover when its bitmap is released and setting it when a decoded one arrives.
     */
    private BitmapRetrieverListener mBitmapRetrieverListener = new BitmapRetrieverListener() {

        @Override
        public void onBitmapReleased(int bitmapIndex, int reserved) {
            Log.i(TAG, "onBitmapReleased: index: " + bitmapIndex
                + ", quality = " + reserved);

            if(null == mClipsView) {
                return;
            }

            final int visibleStartIndex = mClipsView.getFirstVisiblePosition();
            final int visibleEndIndex = mClipsView.getLastVisiblePosition();
            // each list row shows three covers
            final int currentCollectionIndex = bitmapIndex/3;

            // Release notices for rows off screen are ignored. Index 14 is row 4, slot 2, and it
            // is skipped when rows 5 to 10 are visible.
            if (currentCollectionIndex < visibleStartIndex ||
                currentCollectionIndex > visibleEndIndex) {
                return;
            }

            // List children exist only for visible rows and are numbered from the first visible
            // position, so the row index is made relative before the lookup.
            View itemView = mClipsView.getChildAt(currentCollectionIndex - visibleStartIndex);
            if (itemView instanceof ClipsItemView) {
                ImageView targetImageView = null;
                switch (bitmapIndex%3) {
                    case 0:
                        targetImageView = ((ClipsItemView)itemView).getCover(0);
                        break;

                    case 1:
                        targetImageView = ((ClipsItemView)itemView).getCover(1);
                        break;

                    case 2:
                        targetImageView = ((ClipsItemView)itemView).getCover(2);
                        break;

                    default:
                        break;
                }
                // Setting a null drawable detaches the released bitmap from the cover.
                GalleryBitmapDrawableHelper.setDrawableToImageView(targetImageView, null, null);
            }
        }

        @Override
        public void onBitmapUpdate(int index, GalleryBitmapDrawable drawable,
                int type, int ftype, int misc) {

            Log.d(TAG, "onBitmapUpdate: index: " + index);
            // Null or corrupt drawables are only logged, and the cover keeps whatever it showed
            // before.
            if (drawable != null && !drawable.isCorrupt()) {

                if(null == mClipsView) {
                    return;
                }

                int currentCollectionIndex = index/3;
                int visibleStartIndex = mClipsView.getFirstVisiblePosition();
                // There is no range check here; for a row that is off screen getChildAt returns
                // null, the instanceof test fails and nothing is set.
                int visibleIndex = currentCollectionIndex - visibleStartIndex;

                View itemView = mClipsView.getChildAt(visibleIndex);
                if (itemView instanceof ClipsItemView) {
                    ImageView targetImageView =null;
                    switch (index%3) {
                        case 0:
                            targetImageView = ((ClipsItemView)itemView).getCover(0);
                            break;

                        case 1:
                            targetImageView = ((ClipsItemView)itemView).getCover(1);
                            break;

                        case 2:
                            targetImageView = ((ClipsItemView)itemView).getCover(2);
                            break;

                        default:
                            break;
                    }

                    // Covers are center-cropped to fill their slot.
                    GalleryBitmapDrawableHelper.setDrawableToImageView(targetImageView, drawable, ScaleType.CENTER_CROP);
                }

            } else {
                Log.w(TAG, "onBitmapUpdate: FAIL, bitmapDrawable = " + drawable);
            }
        }

    };
    @Override
    public MediaCacheManager<CacheFeedItem> getMediaCacheManager() {
        return mCacheManager;
    }
    /************************************************
     * for ClipsDataHost
     *************************************************/
    @Override
    public void onDataUpdateReady() {
        Log.d(TAG, "[HtcZeroCol][CollaborationViewerClipsFragment][onDataUpdateReady]: ...");
        requestCollaborationEventDownload(true, mEventInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mContext = getActivity();
        mEventInfo = ((CollaborationViewerFragment)getParentFragment()).getCollaborateEvent();
        if(mEventInfo == null) {
            Log.e(TAG, "invalid mEventInfo");
        }
        mJustCreated = true;

        if (mCacheManager == null) {
            mCacheManager = new MediaCacheManager<CacheFeedItem>(getActivity(), null, null, true);
            mCacheManager.setMaxDecodeLevel(1);
            mCacheManager.addCacheSet(113);
            mCacheManager.setOnBitmapRetrieverListener(mBitmapRetrieverListener);
            mCacheManager.pause();
            mCacheManager.setOnExternalFileDownloadListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Log.d(TAG, "onCreateView");
        if(mView != null) {
            ViewParent parent = mView.getParent();
            if(parent != null && parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup)parent;
                viewGroup.removeView(mView);
            }
            return mView;
        }

        mView = inflater.inflate(R.layout.collaboration_viewer_clips_fragment, container, false );

        mClipsView = (ClipsView) mView.findViewById(R.id.collaboration_viewer_clips);
        mClipsView.setDividerHeight(0);
        // Touches on the list go to the parent's drawer page listener.
        mClipsView.setOnTouchListener(((CollaborationViewerFragment) getParentFragment()).mDrawerPageListener);
        mClipsView.setOnPreDrawListener(mOnPreDrawListener);
        mClipsView.setDataViewBinder(this);

        //footer

        mAddClipsButton = (HtcFooterTextButton) mView.findViewById(R.id.add_clips_button);

        // Builds the collections now so that onResume can count items before setupClipsView
        // rebuilds them.
        setupMediaItemCollectionList();

        return mView;

    }

    /**
     * Does nothing unless the parent is a CollaborationDownloadHost. Otherwise it resets the
     * cache's download queue and hands the cache's external download listener to the parent, which
     * starts the download for the event.
     */
    final void requestCollaborationEventDownload(final boolean loadUI, final CollaborateEvent event) {
        Fragment parent = getParentFragment();
        if (null != parent && parent instanceof CollaborationDownloadHost) {
            if (null != mCacheManager) {
                Log.d(TAG, "[HtcZeroCol][CollaborationViewerClipsFragment][requestCollaborationEventDownload]: " + loadUI);
                mCacheManager.createDownloadQueue();
            }
            ((CollaborationDownloadHost)parent).triggerDownload(loadUI, event, mCacheManager.getListener4ExternalDownloadProvider());
        }
    }

    /**
     * Returns the parent's download manager, or null when the parent is not a
     * CollaborationDownloadHost; the result is passed to ClipsView.setupView.
     */
    private CollaborationDownloadManager getDownloadManager() {
        Fragment parent = getParentFragment();
        CollaborationDownloadManager mgr = null;
        if (null != parent && parent instanceof CollaborationDownloadHost) {
            mgr = (CollaborationDownloadManager)((CollaborationDownloadHost)parent).getDownloadManager();
        }
        return mgr;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "[HtcZeroCol][CollaborationViewerClipsFragment][onResume]: ...");
        super.onResume();

        // Decoding resumes only while isForeground reports true.
        if(mCacheManager != null && isForeground()) {
            mCacheManager.resume();
        }

        // On later resumes the event is reloaded by its collaborate id. The share list, names and
        // id of the viewer's own collaborator are copied into the held event instead of replacing
        // it, so objects built from mEventInfo still see the new values.
        if(!mJustCreated && mEventInfo != null) {
            CollaborationHelper collaborationHelper = new CollaborationHelper(mContext);
            CollaborateEvent newEvent = collaborationHelper.getCollaborateEventByCollaborateId(mEventInfo.getCollaborateId());
            Collaborator myself = CollaborateUtils.getMyself(mEventInfo);
            Collaborator newMyself = CollaborateUtils.getMyself(newEvent);
            if(myself != null && newMyself != null) {
                myself.setShareList(newMyself.getShareList());
                myself.setFirstName(newMyself.getFirstName());
                myself.setLastName(newMyself.getLastName());
                myself.setId(newMyself.getId());
            } else {
                Log.w(TAG, "onResume, myself = " + myself + " newMyself = " + newMyself);
            }

            // Lets the parent resume its download manager with this cache's download listener.
            Fragment parent = getParentFragment();
            if (null != parent && parent instanceof CollaborationDownloadHost) {
                ((CollaborationDownloadHost)parent).onResumeDownloadManager(mCacheManager.getListener4ExternalDownloadProvider());
            }
        }

        setupClipsView();

        // Only the first resume after onCreate requests the download; later refreshes come from
        // the receiver or from onDataUpdateReady.
        if(mJustCreated && mEventInfo != null) {
            requestCollaborationEventDownload(true, mEventInfo);
        }
        mJustCreated = false;

        setupFooter();

        // Tab 0 shows the total number of clips across all collaborators.
        CollaborationViewerFragment parent = (CollaborationViewerFragment) getParentFragment();
        parent.setTabCount(0, getTotalMediaItemCount(), true);
        // A new receiver is created on every resume and unregistered in onPause, so at most one is
        // registered at a time.
        mBroadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                if(mEventInfo == null) {
                    Log.w(TAG, "mBroadcastReceiver, onReceive, mEventInfo is null!");
                    return;
                }

                CollaborationHelper collaborationHelper = new CollaborationHelper(mContext);
                CollaborateEvent newEvent = null;
                // An event carried in the intent is preferred; otherwise the stored copy is
                // reloaded by collaborate id.
                if(intent.hasExtra("CollaborateEvent")) {
                    newEvent = (CollaborateEvent) intent.getSerializableExtra("CollaborateEvent");
                } else {
                    newEvent = collaborationHelper.getCollaborateEventByCollaborateId(mEventInfo.getCollaborateId());
                }
                Collaborator myself = CollaborateUtils.getMyself(mEventInfo);
                if(myself == null) {
                    Log.w(TAG, "mBroadcastReceiver, onReceive, myself is null!");
                    return;
                }
                Collaborator newMyself = CollaborateUtils.getMyself(newEvent);
                if(newMyself == null) {
                    Log.w(TAG, "mBroadcastReceiver, onReceive, newMyself is null!");
                    return;
                } else {
                    // Unlike onResume, only the share list is copied from the new event.
                    myself.setShareList(newMyself.getShareList());
                }

                ZeroLog.d("OOOOOOO", new Gson().toJson(mEventInfo));
                setupClipsView();
                requestCollaborationEventDownload(true, mEventInfo);

                CollaborationViewerFragment parent = (CollaborationViewerFragment) getParentFragment();
                parent.setTabCount(0, getTotalMediaItemCount(), true);
            }
        };

        IntentFilter filter = new IntentFilter("com.htc.zero.COLLABORATION_CLIPS_UPDATED");
        // Delivery is limited to senders that hold the named permission.
        mContext.registerReceiver(mBroadcastReceiver, filter, "com.htc.sense.permission.HMS_ZERO", null);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();

        Fragment parent = getParentFragment();
        if (null != parent && parent instanceof CollaborationDownloadHost) {
            ((CollaborationDownloadHost)parent).onPauseDownloadManager();
        }

        if(mCacheManager != null) {
            mCacheManager.pause();
        }

        mContext.unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        if(mCacheManager != null) {
            mCacheManager.release();
            mCacheManager = null;
        }

        mView = null;
        super.onDestroy();
    }

    /************************************************
     * for ExternalDownloadListener
     *************************************************/
    @Override
    public void onDownloaded(String filePath) {

        if (DEBUG) {
            Log.e(TAG, "file downloaded:" + filePath);
        }

        if (!mUIHandler.hasMessages(UI_EVENT_NOTIFY_FULL_SCREEN_DOWNLOADED)) {
            mUIHandler.sendEmptyMessageDelayed(UI_EVENT_NOTIFY_FULL_SCREEN_DOWNLOADED, 3000);
        }
    }

    /**
     * Replaces any earlier empty view with a new one and adds it to the list's parent under the id
     * that setupClipsView looks for. The bottom margin is 9/16 of the screen width plus the
     * add-clips text height; for a width of 1080 and a text height of 48 that gives (int)(607.5 +
     * 48) = 655.
     */
    private void setupEmptyView(int stringId) {

        if(mEmptyView != null) {
            mEmptyView.removeAllViewsInLayout();
            mEmptyView = null;
        }
        mEmptyView = new HtcEmptyView(getActivity());
        mEmptyView.setText(stringId);
        mEmptyView.setId(R.id.collaboration_empty_view);

        RelativeLayout.LayoutParams emptyLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int marginBottom = (int)(getResources().getDisplayMetrics().widthPixels * 9f/16f
                + getResources().getDimensionPixelSize(R.dimen.collaboration_add_clips_text_height));
        emptyLayoutParams.setMargins(0, 0, 0, marginBottom);
        mEmptyView.setLayoutParams(emptyLayoutParams);
        CollaborationViewerFragment parent = (CollaborationViewerFragment) getParentFragment();
        // Touches on the empty view go to the parent's drawer listener.
        mEmptyView.setOnTouchListener(parent.mDrawerListener);
        ((ViewGroup) mClipsView.getParent()).addView(mEmptyView);
    }

    /************************************************
     * for handle notification intent to FV
     *************************************************/
    private static final int UI_EVENT_NOTIFY_FULL_SCREEN_DOWNLOADED = 5;

    /**
     * Builds the list for the full-screen viewer from a fresh set of collections, one portfolio
     * per collaborator that has clips and none for empty ones. A clip's path is set only when its
     * item is ready and stays null otherwise; "zoe" items also carry their cover path. The
     * broadcast is sent only while the activity is alive.
     */
    final void notifyFullScreenMediaDownloaded() {

        ArrayList<ClipItemPortfolio> list = new ArrayList<ClipItemPortfolio>();
        List<ClipsView.MediaItemCollection> tmpList = getMediaItemCollectionList(mEventInfo);

        for (ClipsView.MediaItemCollection collection : tmpList) {
            int clipCount = collection.getItemCount();
            if (clipCount > 0) {


                ArrayList<ClipItem> clipItemList = new ArrayList<ClipItem>();
                for (int clipIndex = 0; clipIndex < clipCount; clipIndex++) {
                    MediaItem mediaItem = collection.getItem(clipIndex);

                    String path = null;
                    if (mediaItem.isReady()) {
                        path = mediaItem.getPath();
                    }

                    ClipItem clipItem = new ClipItem(mediaItem.getItemType(), path, mediaItem.getServerFileId());
                    if(mediaItem.getItemType().equals("zoe")) {
                        clipItem.SetCoverPath(mediaItem.getCover().getPath());
                    }
                    clipItemList.add(clipItem);
                }
                String userId = collection.getRelatedCollaborator().getId();
                ClipItemPortfolio portfolio = new ClipItemPortfolio(collection.getName(), userId, clipItemList, collection.getCollaborateId());
                list.add(portfolio);
            }
        }

        Intent updateMediaIntent = new Intent();
        updateMediaIntent.setAction(FullScreenMediaViewer.ACTION_MEDIA_DOWNLOAD_UPDATE);
        updateMediaIntent.putExtra(FullScreenMediaViewer.CLIP_ITEM_PORTFOLIO_LIST, list);

        if ( null != getActivity() && false == getActivity().isFinishing()) {
            getActivity().sendBroadcast(updateMediaIntent);
        }
    }
    private void setupMediaItemCollectionList() {
        // Each call replaces the list with a newly built and sorted one.
        mMediaItemCollectionList = getMediaItemCollectionList(mEventInfo);
    }
    /**
     * Removes any old empty view first so empty views do not pile up. The count is taken from the
     * list as it stands on entry; the list is then rebuilt from mEventInfo before it is handed to
     * the view together with the parent's count of remaining uploads.
     */
    final void setupClipsView() {
        if(mClipsView != null) {
            View emptyView = ((ViewGroup) mClipsView.getParent()).findViewById(R.id.collaboration_empty_view);
            if (emptyView != null) {
                ((ViewGroup) mClipsView.getParent()).removeView(emptyView);
            }

            if (0 < getTotalMediaItemCount()) {
                int clipsUploadingCount = ((CollaborationViewerFragment) getParentFragment()).GetRemainingUploadItems();
                setupMediaItemCollectionList();
                ZeroLog.d("OOOOOOOO", new Gson().toJson(mMediaItemCollectionList));
                mClipsView.setupView(mMediaItemCollectionList, getDownloadManager(), mClipsViewMode, clipsUploadingCount);
                mClipsView.setOnScrollListener(mOnScrollListener);
                mClipsView.setCacheManager(mCacheManager);
            } else {
                setupEmptyView(R.string.recommendation_empty_text_me);
                // A null adapter clears any rows left from an earlier setup.
                mClipsView.setAdapter(null);
            }
        }
    }

    /**
     * Tapping the footer opens the add-clips screen for this event; without a network connection
     * it only shows the disconnected toast.
     */
    private void setupFooter() {

        mAddClipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNetworkConnected())
               {
                   Log.d(TAG, "mAddClipsButton.onClick, network is not available");
                   NetworkTools.showNetworkDisconnectedToast(getActivity());
               }
               else
               {
                IntentHelper.launchAddClips(getActivity(), mEventInfo);
               }
            }
        });
    }

    /**
     * A null event gives an empty list, and null collaborators are logged and skipped. The sort
     * puts the account owner first and the others in name order, so owner "Zed" with "Bob" and
     * "Amy" sorts as Zed, Amy, Bob.
     */
    private ArrayList<ClipsView.MediaItemCollection> getMediaItemCollectionList(CollaborateEvent event) {
        ArrayList<ClipsView.MediaItemCollection> collectionList = new ArrayList<ClipsView.MediaItemCollection>();
        if(event != null) {
            for(Collaborator collaborator: event.getCollaborators()) {
                if(collaborator != null) {
                    ClipsView.MediaItemCollection collection = new ClipsView.MediaItemCollection(collaborator, event.getCollaborateId());
                    collectionList.add(collection);
                } else {
                    Log.e(TAG, "got invalid collaborator");
                }
            }
        }

        Collections.sort(collectionList, new Comparator<ClipsView.MediaItemCollection>() {
            @Override
            public int compare(ClipsView.MediaItemCollection lhs, ClipsView.MediaItemCollection rhs) {
                if(lhs.isAccountOwner()) {
                    return -1;
                } else if(rhs.isAccountOwner()) {
                    return 1;
                }
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return collectionList;
    }
    /**
     * Sums the item counts of mMediaItemCollectionList, giving 0 when it is empty; the list must
     * have been built first.
     */
    final int getTotalMediaItemCount() {
        int totalCount = 0;
        for(ClipsView.MediaItemCollection collection: mMediaItemCollectionList) {
            totalCount += collection.getItemCount();
        }
        return totalCount;
    }
}
