/*
 * Runs the screen that shows one collaboration album: a cover image with an inline video preview
 * on top, a draggable drawer holding a three-tab pager (clips, remixes, collaborators), a footer
 * action button and an options menu. The collaboration id comes from the fragment arguments; a
 * lookup by id is started through the collaborate gateway, later resumes refresh the event in the
 * background, and the loaded mCollaborateEvent drives the footer, menu enablement, preview
 * playback and the comment/like and followee lookups. Drawer touches move one shared offset,
 * mPaddingY, between mMin and mMax and snap it with an animator on release; closing the drawer
 * stops the preview. Work off the main thread changes views only by posting numbered messages to
 * mUIHandler. Resources are set up and torn down in pairs: receiver, service binding and volume
 * listener in onResume/onPause, preview thread and cover cache in onCreateView/onDestroyView,
 * download manager in onCreate/onDestroy.
 */
package com.htc.zero.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.htc.lib1.cc.view.tabbar.TabBar;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterTextButton;
import com.htc.lib1.videohighlights.VideoHighlightsPlayerListener;
import com.htc.zero.R;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.adapter.CollaborationViewerPagerAdapter;
import com.htc.zero.app.AppValues;
import com.htc.zero.cls.CountData;
import com.htc.zero.cls.FollowItem;
import com.htc.zero.dialogs.DialogHelper;
import com.htc.zero.dialogs.GeneralDialogFragment;
import com.htc.zero.download.CollaborationDownloadManager;
import com.htc.zero.gateway.CommentLikeGatewayImpl;
import com.htc.zero.library.collaborate.CollaborateEvent;
import com.htc.zero.library.collaborate.Collaborator;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.library.feed.ShareFeed;
import com.htc.zero.logdata.CollaborationHelper;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.services.CollaborateService;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.LogUtils;
import com.htc.zero.utils.MultiMap;
import com.htc.zero.utils.NetworkTools;
import com.htc.zero.utils.collaborate.CollaborateUtils;
import com.htc.zero.videomanager.VolumeChangedHelper;
import com.htc.zero.view.ContainerView;
import com.htc.zero.widget.NetworkMonitorBaseFragment;
import com.htc.zero.widget.PageItemBaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CollaborationViewerFragment extends NetworkMonitorBaseFragment 
    implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener, View.OnTouchListener, 
        com.htc.zero.a.FullscreenViewLauncher,
        com.htc.zero.a.CollaborationDownloadHost<CollaborationDownloadManager, CollaborateEvent, com.htc.zero.download.DownloadManager.DownloadListener> {
	
	/**
	 * Log tag combining the app-wide tag with the simple class name, for example
	 * "[X][CollaborationViewerFragment]" when AppValues.TAG is X.
	 */
	final static String TAG = "[" + AppValues.TAG + "][" + CollaborationViewerFragment.class.getSimpleName() + "]";

	/**
	 * Values stored as the mute button's view tag by clickMute, so the button itself records
	 * whether it currently shows mute on or off.
	 */
	private static String TAG_MUTE_OFF = "muteOff";
	static String TAG_MUTE_ON = "muteOn";

	/**
	 * Called from onCreate, so the manager outlives view recreation; onDestroyDownloadManager is
	 * its counterpart in onDestroy.
	 */
	public void onCreateDownloadManager() {
		mDownloadMgr = new CollaborationDownloadManager(mActivity);
	}
	/**
	 * Stops any running collaboration download before releasing the manager; relies on
	 * onCreateDownloadManager having run, which onCreate ensures.
	 */
	public void onDestroyDownloadManager() {
		mDownloadMgr.stopDownloadCollaboration();
		mDownloadMgr.release();
	}
	
	/**
	 * * Download manager - use to download mediaitems from collaboration album
	 */
	CollaborationDownloadManager mDownloadMgr;
	
	@Override
	public CollaborationDownloadManager getDownloadManager() {
		return mDownloadMgr;
	}
	/**
	 * With sync true the download is queued as a TriggerDownloadTask on AsyncTask.SERIAL_EXECUTOR,
	 * which runs tasks one at a time in submission order; otherwise the manager is called directly
	 * on the current thread, passing the listener only when one is given. Nothing happens before
	 * the manager exists.
	 */
	@Override
	public void triggerDownload(boolean sync, final CollaborateEvent obj, final com.htc.zero.download.DownloadManager.DownloadListener l) {
		if(mDownloadMgr != null) {
			Log.d(TAG, "[HtcZeroCol][CollaborationViewerActivity][triggerDownload]: AsyncTask...");
			if(true == sync) {
				new TriggerDownloadTask(this, l, obj).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			}
			else {
				Log.d(TAG, "[HtcZeroCol][CollaborationViewerActivity][triggerDownload]: download ...");
				if(null != l) {
					mDownloadMgr.download(obj, l, null);
				}
				else {
					mDownloadMgr.download(obj);
				}
			}
		}
	}
	/**
	 * Restarts the download of the current event after a normal pause. If the pause came from
	 * launching full screen view, video highlights or add clips, the three flags are cleared
	 * instead and no download is started, because onPauseDownloadManager left the running download
	 * alive. Example: onLaunchAddClips sets its flag, the pause skips the stop, this resume clears
	 * the flag, and the next ordinary pause stops downloads again.
	 */
	@Override
	public void onResumeDownloadManager(com.htc.zero.download.DownloadManager.DownloadListener l) {
		if(true != mHasLaunchedFullscreenview
				&& true != mHasLaunchedVideoHighlight
				&& true != mHasLaunchedAddClips
				) {
			triggerDownload(false, mCollaborateEvent, l);
			Log.d(TAG, "[HtcZeroCol][CollaborationViewerActivity][onResumeDownloadManager]: ...");
		}
		else {
			mHasLaunchedFullscreenview = false;
			mHasLaunchedVideoHighlight = false;
			mHasLaunchedAddClips = false;
		}
	}
	/**
	 * Stops downloads only when none of the three launch flags is set, so a launched screen does
	 * not interrupt a running download.
	 */
	@Override
	public void onPauseDownloadManager() {
		if(true != mHasLaunchedFullscreenview
				&& true != mHasLaunchedVideoHighlight
				&& true != mHasLaunchedAddClips
				) {
			if(null != mDownloadMgr) {
				mDownloadMgr.stopDownloadCollaboration();
			}
			Log.d(TAG, "[HtcZeroCol][CollaborationViewerActivity][onPauseDownloadManager]: ...");
		}
	}
	
	public boolean hasLaunchFullscreenview() {
		return mHasLaunchedFullscreenview;
	}
	
	/**
	 * Must run before the launched screen pauses this fragment, so that onPauseDownloadManager
	 * sees the flag.
	 */
	@Override
	public void onLaunchFullscreenview() {
		mHasLaunchedFullscreenview = true;
		Log.d(TAG, "[HtcZeroCol][CollaborationViewerActivity][onLaunchFullscreenview]: ...");
	}
	
	public void onLaunchVideoHighlight() {
		mHasLaunchedVideoHighlight = true;
		Log.d(TAG, "[HtcZeroCol][CollaborationViewerActivity][onLaunchVideoHighlight]: ...");
	}
	
	public void onLaunchAddClips() {
		Log.d(TAG, "onLaunchAddClips");
		mHasLaunchedAddClips = true;
	}
	
    /**
     * Returns 0 until onServiceConnected has stored the bound service.
     */
    public int GetRemainingUploadItems(){
        if(mCollaborateService!= null) {
        	return mCollaborateService.GetRemainingItemCount(mCollaborateId);
        }
        return 0;
    }

	// Tab defination
	public int mTabClips; // Clips tab 
	public int mTabRemixes; // Remixes tab
	public int mTabCollaborators; // Collaborators tab
	
	// Screen size
	int mMax; // max drawer length
	int mMin; // min drawer length
	/**
	 * Touch hook for drawer pages. On release, when isOpened equals overScroll and the negated
	 * offset differs from mMid minus half the span between mMax and mMin, the container's bottom
	 * padding is set to the negated offset and relaid out. Returns false so the touched view still
	 * handles the event.
	 */
	public final View.OnTouchListener mDrawerPageListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.d(TAG, "drawer action_up");
				if (isOpened == overScroll && -1 * mPaddingY != (mMid - ((mMax - mMin) / 2))) {
					Log.d(TAG, "drawer swtich");
					mContainer.setPadding(0, 0, 0, -1 * mPaddingY);
					mContainer.requestLayout();
				}
	            mPreviousY = 0;
			}
			return false;
		}
	};
	
	/**
	 * Touch hook that the tab bar forwards to. On release of an open drawer that is not
	 * over-scrolled, the offset is pinned to mMax and the bottom padding set to -mMin, which with
	 * mMin at minus the cover height is a positive padding of that height. Returns false so the
	 * tab bar still receives the touch.
	 */
	public final View.OnTouchListener mDrawerListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.d(TAG, "drawer down");
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isOpened && !overScroll) {
					Log.d(TAG, "drawer close");
					mPaddingY = mMax;
					mContainer.setPadding(0, 0, 0, -1 * mMin);
					mContainer.requestLayout();
				}
			}
			
			return false;
		}
	};
	
	HtcViewPager mViewPager;
	CollaborationViewerPagerAdapter mCVPagerAdapter;

    private com.htc.zero.modules.util.MediaCacheManager.DataProvider<CacheFeedItem> mCacheProvider;
    private MediaCacheManager<CacheFeedItem> mCacheManager;
    
    /**
     * Current drawer offset in pixels, kept within [mMin, mMax] by drawerTouchHandler and driven
     * by mDrawerAnimator; the container is scrolled to its negation.
     */
    int mPaddingY;
    /**
     * Vertical movement between the last two move events.
     */
    private int mDiffY;
    /**
     * Raw Y of the previous move event; 0 means no baseline yet, so the next move only records its
     * position.
     */
    private int mPreviousY;
    /**
     * Snap threshold, half of mMin; finishDrawer sends offsets above it to mMax and the rest to
     * mMin.
     */
    private int mMid;
    private HtcFooter mFooter;
    private HtcFooterTextButton mFooterTextButton;
    /**
     * True from onCreateView until the first onResume, so that first resume skips the background
     * refresh; onCreateView has already started the gateway lookup.
     */
    private boolean mJustCreated;
    
    private boolean exceedItemSize = false;
    /**
     * Drives the add menu item's visibility and, inversely, the action bar spinner in
     * onCreateOptionsMenu.
     */
    private boolean mShowActionButton = true;
    
    private MenuItem mMenuMore;
    private MenuItem mMenuAdd;

    private ImageView mLockIcon;

    /** The id on current displayed CollaborateEvent */
    String mCollaborateId;
    /** Bound collaborate service **/
    CollaborateService mCollaborateService;
    /** Event data for show and later reference */
    CollaborateEvent mCollaborateEvent;
    int mIsAccountOwnerHost = -1; // -1 : not check, 0 : isn't owner, 1: is owner
    
    /** Item data **/
    MediaItem mCacheMediaItem;
    
    /** Activity variable to cache the context */
    Activity mActivity = null;
    
    /** Controlls this fragment's ui */
    TabBar mTabbar = null;
    TextView mEventNameTextView;
    ContainerView mContainer;
    ImageView mCoverView;
    ImageButton mMuteButton;
    ImageButton mReplayButton;
    
    /**
     * Comment and like counts keyed by string, handed out through getCommentLikeMap.
     */
    HashMap<String, CountData> mCommentLikeMap;
    /**
     * Followees of the account owner; reset to null each time loadAccountownerFolloweeList starts
     * a new query.
     */
    List<FollowItem> mAccountOwnerFolloweeList;
    
    /**
     * Drawer state; finishDrawer and the snap animation set it false only when the offset settles
     * at mMin.
     */
    boolean isOpened = true;    
    /** If drawer is in overscroll status */
    boolean overScroll = true;
    
    /**
     * Snap animation for the drawer; while it runs, drawerTouchHandler consumes touches without
     * acting on them.
     */
    ValueAnimator mDrawerAnimator = null;

    /** Volume control helper */
    private VolumeChangedHelper mVolumeChangedHelper = null;
    
    /**
     * Preview video surface; its texture callbacks set isSurfaceReady and start playback.
     */
    TextureView mTextureView = null;
    
	/**
	 * Set while a background refresh of the event runs; it disables the footer button and the
	 * clips, highlights and invite menu items.
	 */
	boolean mClipsUpdating;
    /**
     * One-shot flag set by onActivityResult for request 300 so the next service connection leaves
     * the spinner visible instead of recomputing it; every connection clears it.
     */
    boolean mSkipUpdateSpinnerOnServiceConnect = false;
    /**
     * The service lives in this process: its binder is cast to CollaborateBinder to reach the
     * instance directly. Binding happens in each onResume and unbinding in onPause.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CollaborateService.CollaborateBinder binder = (CollaborateService.CollaborateBinder) service;
            mCollaborateService = binder.getService();
            if (!mSkipUpdateSpinnerOnServiceConnect) {
                Log.d(TAG, "mCollaborateService = " + mCollaborateService + ", mCollaborateId = " + mCollaborateId);
                setLoadingSpinner();
            }
            mSkipUpdateSpinnerOnServiceConnect = false;
        }

        // Leaves mCollaborateService unchanged, so the reference stays set after a disconnect.
        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };
    
    /**
     * Page fragment at pager position 0, recorded by mOnPageItemCreatedListener.
     */
    PageItemBaseFragment mCurrentPageFragment = null;
    PageItemBaseFragment mPreviousPageFragment = null;
    
    
    /**
     * Only the page at position 0 is recorded, and its creation also refreshes the footer; other
     * positions and null items are ignored.
     */
    private com.htc.zero.listener.OnPageItemCreatedListener mOnPageItemCreatedListener = new com.htc.zero.listener.OnPageItemCreatedListener() {
        @Override
        public void onPageItemCreated(Fragment item, int position) {
            switch (position) {
            case 0:
            	if(item != null) {
            		mCurrentPageFragment = (PageItemBaseFragment) item;
                	setupFooter();
            	}
                break;
            }
        }
    };
    
    /** Handle the viewpager slide event **/
    private HtcViewPager.OnPageChangeListener mOnPageChangeListener = new CollaborationPageChangeListener(this);
    
    /**
     * Set by the onLaunch methods and consumed by onResumeDownloadManager; while any is set,
     * onPauseDownloadManager keeps downloads running.
     */
    private boolean mHasLaunchedFullscreenview = false;
    private boolean mHasLaunchedVideoHighlight = false;
    private boolean mHasLaunchedAddClips = false;
    
    /**
     * Root view kept after the first inflation and handed back on later onCreateView calls.
     */
    private View mView = null;
    
    /** Actionbar title */
    String mPrimaryTitle = null;
    /** Actionbar subtitle */
    String mSecondaryTitle = null;
    
    CollaborationHelper mCEHelper;
    
    /**
     * Public no-argument constructor, which the platform needs to recreate the fragment; input
     * comes through getArguments instead.
     */
    public CollaborationViewerFragment() {
    
    }
    
    /**
     * Receives volume change callbacks once registerVolumeChangedListener hands it to a
     * VolumeChangedHelper.
     */
    private com.htc.zero.videomanager.VolumeChangedListener IVolumeChangedListener = new MuteVolumeChangedListener(this);
    
    /**
     * Caches the host activity; most methods use mActivity as their context and check it against
     * null.
     */
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	mActivity = activity;
    }    
    
    /**
     * Requests options menu callbacks, builds the collaboration helper from the cached activity
     * and creates the download manager, which lives until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "onCreate");
        setHasOptionsMenu(true);
    	super.onCreate(savedInstanceState);

    	mCEHelper = new CollaborationHelper(mActivity);
    	
    	// Create download manager
    	onCreateDownloadManager();
    }

    /**
     * Builds the cover, preview surface, drawer container and tab pager, then starts loading the
     * event for the id in the arguments. A new preview thread is started on every call, even when
     * the earlier view is reused; onDestroyView frees it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d(TAG, "onCreateView");
        
        // Set actionbar display when the app enter viewer page.
        initActionBar(0);
        
        // Set up the back button in the action bar
        ActionBarHelper.enableBackKey(mActivity, true, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	if(null != mActivity) {                
            		mActivity.onBackPressed();
            	}
            }
        });

    	// Start and init failures are only logged, so the screen still builds without a working
    	// preview and startPreviewPlay then does nothing.
    	try {
    		previewThread = new CollaborationViewerFragment$ZeroPreviewThread(this, mActivity);
    		previewThread.start();
    		previewThread.init();
    	} catch(Exception e) {
            LogUtils.logException(TAG, e);
    	}
        
		// A view can have only one parent, so the cached view is detached from its old container
		// before being returned; the setup below runs only for the first inflation.
		if(null != mView) {
			ViewParent p = mView.getParent();
			if(null != p) {
				if(p instanceof ViewGroup) {
					ViewGroup vg = (ViewGroup) p;
					vg.removeView(mView);
				}
			}
			return mView;
		}
		
       	// Inflated without a parent; the fragment manager attaches the returned view.
       	mView = inflater.inflate(R.layout.fragment_collaboration_viewer, null);

        mCollaborateEvent = null;
        mJustCreated = true;
        // The cover holder is 9/16 of the screen width tall: a 1080-pixel width gives (int)(1080 *
        // 0.5625) = 607.
        int width = mActivity.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int height = (int)(width*0.5625f);
        
        RelativeLayout coverHolder = (RelativeLayout)mView.findViewById(R.id.preview_holder);
        coverHolder.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        mCoverView = (ImageView)mView.findViewById(R.id.collaboration_preview);
        mCoverView.setBackgroundResource(R.drawable.card_s);
        
        mCoverView.setImageResource(R.drawable.list_c_mask_image_default);
        
        // Show a default image while still loading image.
        mCoverView.setScaleType(ScaleType.CENTER);
        
        // Get intent data Id and cover item
        Bundle bundle = getArguments();
        // The arguments must hold the collaboration id; a fragment created without arguments would
        // fail here.
        mCollaborateId = bundle.getString("COLLABORATION_EVENT");

        // Prefers the cover stored locally; falls back to the JSON MediaItem in the arguments when
        // the stored event, its cover or that cover's image is absent.
        CollaborateEvent currentCollabEvent = mCEHelper.getCollaborateEventByCollaborateId(mCollaborateId);
        MediaItem cover = (currentCollabEvent != null ? currentCollabEvent.getCover() : null);
        //If the cover is not yet ready in our database, then we do a fallback here and use the cover from intent.
        if (cover == null || cover.getCover() == null) {
            if (bundle.containsKey("COLLABORATION_COVER")) {
                String sItem = bundle.getString("COLLABORATION_COVER");
                Gson gson = new Gson();
                cover = gson.fromJson(sItem, MediaItem.class);
            }
        }
        mCacheMediaItem = cover;
		
        // Initialize cacheManager and get first image
        mCacheManager = new MediaCacheManager<CacheFeedItem>(mActivity, null, null);
        mCacheManager.setMaxDecodeLevel(1);
        mCacheManager.addCacheSet(110);

        mCacheManager.setOnBitmapRetrieverListener(new CoverBitmapUpdateListener(this));
        
		// The provider is attached only once per fragment instance.
		if (null == mCacheProvider) {
			mCacheProvider = new CoverCacheProvider(this);
			mCacheManager.setDataProvider(mCacheProvider);
		}

        mCacheManager.setLQEnabled(1);
        mCacheManager.resume();
        mCacheManager.startPrecacheAt(0);
        
        // A bitmap already in the cache replaces the placeholder at once, center-cropped;
        // otherwise the listener fills the cover in later.
        if (mCacheManager.getBitmap(0) != null) // There's cache in mCacheManager; set drawable to cover view
        	GalleryBitmapDrawableHelper.setDrawableToImageView(mCoverView, mCacheManager.getBitmap(0), ScaleType.CENTER_CROP);
        
        mEventNameTextView = (TextView) mView.findViewById(R.id.event_name);
        mEventNameTextView.setVisibility(View.GONE);

        // Set variables and ids to drawer
        mContainer = (ContainerView) mView.findViewById(R.id.page_container);
        mContainer.setDispatchDrawerHandlerListener(mDispatchDrawerHandlerListener);
        mFooter = (HtcFooter) mView.findViewById(R.id.footer);
        mFooterTextButton = (HtcFooterTextButton) mView.findViewById(R.id.footer_textbutton);
        
        // The drawer range starts at minus the cover height, with the midpoint at half of it; for
        // height 607 that is mMin = -607 and mMid = -303, since integer division truncates toward
        // zero.
        mMin = height * -1;
        mContainer.setPadding(0, 0, 0, mMin);
        mMid = mMin / 2;

        mTextureView = (TextureView) mView.findViewById(R.id.image);
        mTextureView.setSurfaceTextureListener(this);
        
        mMuteButton = (ImageButton) mView.findViewById(R.id.mute);
        mLockIcon = (ImageView) mView.findViewById(R.id.lock_icon);

        //Calculate the paddings in the bottom for mute button and lock icon
        int size = (int)(width*0.147f);
        
        // Mute button and lock icon get the same width, 14.7% of the screen width, sit in the
        // bottom-left and bottom-right corners and share the same bottom padding.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mMuteButton.setLayoutParams(param);
        int padding = mActivity.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.mute_btn_padding);
        mMuteButton.setPadding(0, 0, 0, padding);
        
        param = new RelativeLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mLockIcon.setLayoutParams(param);
        padding = mActivity.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.mute_btn_padding);
        mLockIcon.setPadding(0, 0, 0, padding);        
        
        mReplayButton = (ImageButton) mView.findViewById(R.id.replay);
        mReplayButton.setVisibility(View.GONE);

        // The adapter restores its own state from the saved bundle before it is attached, pairing
        // with onSaveInstanceState.
        mViewPager = (HtcViewPager) mView.findViewById(R.id.collaboration_viewer_viewpager);
        mCVPagerAdapter = new CollaborationViewerPagerAdapter(getChildFragmentManager(), this);
        mCVPagerAdapter.onRestoreInstanceState(savedInstanceState);
        mCVPagerAdapter.setOnPageItemCreatedListener(mOnPageItemCreatedListener);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(mCVPagerAdapter);
        // This first call creates the tab bar and adds it to the pager.
        updateTabTitle();

        // 0: clips, 1: remixes, 2: collaborators
        int viewAssign = bundle.getInt("view_assign", 1);
		// The starting tab comes from "view_assign", default 1; any value outside 0..2 also falls
		// back to 1.
		if (viewAssign >= 0 && viewAssign <= 2) {
			mViewPager.setCurrentItem(viewAssign);
		} else {
			mViewPager.setCurrentItem(1);
		}
        
        // Runs after the current item is set, because the footer content depends on the selected
        // tab.
        setupFooter();
        // With three pages, a limit of 2 keeps every page alive whichever tab is selected.
        mViewPager.setOffscreenPageLimit(2);
        // Hides the add menu item and shows the spinner until something calls this with true.
        setupActionBarButtonDisplay(false);

        // Asynchronous lookup of the event by id; the result arrives through
        // CollaborationListReadyListener.
        com.htc.zero.gateway.Gateways.getCollaborateGateway(mActivity).getCollaborationById(new CollaborationListReadyListener(this), mCollaborateId);

        
        mReplayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickReplay(v);
            }
        });
        
        final Context applicationContext = mActivity.getApplicationContext();
		// Flips the stored mute state, applies the new state to the button and preview, then saves
		// it.
		mMuteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (applicationContext == null) return;
            	
                boolean isMute = VolumeChangedHelper.readMuteFromPreferences(applicationContext);
                clickMute(v, !isMute);
                
                VolumeChangedHelper.saveMuteToPreferences(applicationContext, !isMute);
                if (isMute) { //Change to unmute, then need to set a default volume if current volume is 0
                    // Unmuting at system media volume 0 raises it to (int)(15 * 0.2f) = 3, so the
                    // change is audible.
                    int currVolume = VolumeChangedHelper.getSystemMediaVolume(applicationContext);
                    if (currVolume == 0) { //set to 20%
                        //maxVolume is 15
                        int changeToVol = (int) (15 * 0.2f);
                        VolumeChangedHelper.setSystemMediaVolume(applicationContext, changeToVol);
                    }
                }
            }
        });

        // The helper's null check in registerVolumeChangedListener keeps the later onResume call
        // from adding a second receiver.
        registerVolumeChangedListener(mActivity);
        
        updateMuteStatus(mMuteButton, mActivity);
        
    	return mView;
    }
        
    /**
     * Update mute status with latest user's action
     * 
     * @param view
     * @param activity
     */
    public void updateMuteStatus(View view, Activity activity) {        
        // Needs the activity for preferences and volume; without it nothing changes.
        if (activity == null) return;
        
        boolean isMute = VolumeChangedHelper.readMuteFromPreferences(activity);
        // read mute status from preference.xml. System volume is 0 at the beginning;
        // and user don't setVolume when starting activity, getSystemMediaVolume is 0;
        // So, system currentVolume will be 0, and mute btn shows off.
        // At this time, we set Mute On to reduce confusion for users.
        int currentVolume = VolumeChangedHelper.getSystemMediaVolume(activity);
        if (currentVolume == 0 && !isMute) { // Set Mute On
            isMute = true;
            VolumeChangedHelper.saveMuteToPreferences(activity, true);
            Log.d(TAG, "[updateMuteStatusOnResume]: system volume is 0 so set Mute is true");
        }            
        Log.d(TAG, "[updateMuteStatusOnResume]: isMute: " + isMute);

        // Applies the final state to the button and the preview thread through clickMute.
        clickMute(view, isMute);
    }
    

    /**
     * setVolumeControlStream makes the hardware volume keys adjust media volume while this
     * activity is in front. The helper is created only when none exists, so calls from both
     * onCreateView and onResume register one receiver.
     */
    private void registerVolumeChangedListener(Activity activity) {
        if (mVolumeChangedHelper == null && activity != null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            
            mVolumeChangedHelper = new VolumeChangedHelper(activity, IVolumeChangedListener);
            mVolumeChangedHelper.registerBroadcaseReceiver();
        }
    }
    
    /**
     * Called from onPause and onDestroyView; nulling the helper lets the next onResume register
     * again and makes a second call a no-op.
     */
    private void unregisterVolumeChangedListener() {
        if (mVolumeChangedHelper != null) {
            mVolumeChangedHelper.unregisterBroadcaseReceiver();
            mVolumeChangedHelper = null;
        }
    }
    
	final void showHideLockIcon(boolean show) {

        if( null != mLockIcon) {
            if(show) {
                mLockIcon.setVisibility(View.INVISIBLE);
            }else {
                mLockIcon.setVisibility(View.VISIBLE);
            }
        }

	}
	
	/**
	 * Views may only be changed on the main thread. Off that thread the request becomes message 3
	 * or 4 for mUIHandler, and pending show and hide messages are removed first so only the latest
	 * request takes effect.
	 */
	final void enableCoverView(boolean enable) {
		if (Looper.myLooper() == Looper.getMainLooper()) { // called from main thread
			if (mCoverView != null) {
				mCoverView.setVisibility(enable ? View.VISIBLE : View.GONE);
			}
		} else {
			if (mUIHandler != null) {
				// 3: show cover, 4: hide cover
				mUIHandler.removeMessages(3);
				mUIHandler.removeMessages(4);
				mUIHandler.sendEmptyMessage(enable ? 3 : 4);
			}			
		}
	}
	
	/**
	 * Same thread rule as enableCoverView, using messages 1 and 2 for the replay button.
	 */
	final void enablePlayIcon(boolean enable) {
		if (Looper.myLooper() == Looper.getMainLooper()) { // called from main thread
			if (mReplayButton != null) {
					mReplayButton.setVisibility(enable ? View.VISIBLE : View.GONE);
			}
		} else {
			if (mUIHandler != null) {
				// 1: show play icon, 2: hide play icon
				mUIHandler.removeMessages(1);
				mUIHandler.removeMessages(2);
				mUIHandler.sendEmptyMessage(enable ? 1 : 2);
			}			
		}
	}
	
	/**
	 * Lets the container forward its touch events into the shared drawer logic.
	 */
	com.htc.zero.view.DispatchDrawerHandlerListener mDispatchDrawerHandlerListener = new com.htc.zero.view.DispatchDrawerHandlerListener() {
		
		@Override
		public void dispatchDrawerHandler(MotionEvent event) {
			drawerTouchHandler(event);
		}
	};
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return drawerTouchHandler(event);
	}
	
	/**
	 * Moves the drawer with the finger. The first move after a down records the raw Y; each later
	 * move adds the difference to mPaddingY, clamps it to [mMin, mMax] and scrolls the container
	 * to its negation. Example with mMin -607: offset -100, finger 50 pixels up, diff -50, offset
	 * -150, scrollTo(0, 150). Returns true for down, move and up, false for other actions, and
	 * true without acting while the snap animation runs.
	 */
	public boolean drawerTouchHandler(MotionEvent event) {
		boolean handle = true;
		if (mDrawerAnimator == null || !mDrawerAnimator.isStarted()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mPreviousY = 0;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (mPreviousY == 0) {
					mDiffY = 0;
					mPreviousY = (int) event.getRawY();
				} else {
					mDiffY = (int) event.getRawY() - mPreviousY;
					mPaddingY = mPaddingY + mDiffY;
					if (mPaddingY > mMax) mPaddingY = mMax;
					else if (mPaddingY < mMin) mPaddingY = mMin;
					// Over-scroll means the finger is pulling down or holding still while the
					// drawer is already fully open.
					if (mDiffY >= 0 && mPaddingY == mMax)
						overScroll = true;
					else
						overScroll = false;

					mPreviousY = (int) event.getRawY();
					//this is used for the display of image
	                ContainerView containerView = mContainer;
	                containerView.scrollTo(0, mPaddingY*-1);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A release snaps the drawer to one end.
				finishDrawer();
			} else {
				handle = false;
			}
		}
		return handle;
	}

	/**
	 * Does not null previewThread, so startPreviewPlay can use it again; the play icon and cover
	 * come back so the still image shows.
	 */
	private void stopPreviewVideo() {
        if(previewThread != null) {
            previewThread.release();
        }
        enablePlayIcon(true);
        enableCoverView(true);	
	}    
	
	/**
	 * Settles the drawer after a release. An offset exactly at mMin or mMax only records the
	 * state; anything between animates for 180 ms to mMax if above mMid, else to mMin, stopping
	 * the preview at once in that case. Example with mMin -607 and mMid -303: -200 opens, -400
	 * closes. mPreviousY is cleared so the next drag starts a new baseline.
	 */
	final void finishDrawer() {
		if (mPaddingY == mMin) {
			isOpened = false;
            stopPreviewVideo();
		} else if (mPaddingY == mMax) {
			isOpened = true;
		} else {
			if (mPaddingY > mMid) {
				mDrawerAnimator = ValueAnimator.ofInt(mPaddingY, mMax);
			} else if (mPaddingY <= mMid) {
				mDrawerAnimator = ValueAnimator.ofInt(mPaddingY, mMin);
                stopPreviewVideo();
			} 
			mDrawerAnimator.setDuration(180);
			mDrawerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			    @Override
				public void onAnimationUpdate(ValueAnimator va) {
    				// The animated value is an Integer; the drawer counts as open on every frame
    				// except one that lands on mMin.
    				mPaddingY = Integer.parseInt(va.getAnimatedValue()+"");
    				if (mPaddingY == mMin) {
    					isOpened = false;
    				} else {
    					isOpened = true;
    				}
    				mContainer.scrollTo(0, mPaddingY*-1);
			    }
		    });
		    mDrawerAnimator.start();
		}
		
		mPreviousY = 0;
	}
	
	public boolean isDrawerOpened() {
		return isOpened;
	}
	
	/**
	 * The spinner follows whether the service reports a running task for this collaboration;
	 * nothing changes before the service is bound.
	 */
	public void setLoadingSpinner() {
        if (mCollaborateService != null) {
            boolean val = mCollaborateService.HasTaskRunning(mCollaborateId);
            ActionBarHelper.setLoadingViewVisibility(mActivity, val ? View.VISIBLE : View.GONE);
        }
	}
	
    /** Lifecyle : onResume
     * 
     * The receiver is registered here. See onPause
     */
	@Override
    public void onResume() {
		
        Log.d(TAG, "[HtcZeroCol][CollaborationViewerActivity][onResume]: ...");

        super.onResume();

        // Without an activity all resume work is skipped, and onPause returns early in the same
        // case, so registration and unregistration stay paired.
        if (null == mActivity) {
            Log.w(TAG, "onResume, mActivity == null");
            return;
        }

	        if (mCacheManager != null) {
			mCacheManager.resume();
	        }
	        
	        // Later resumes reload the event in the background; while that runs, mClipsUpdating
	        // disables clip actions in the footer and menu.
	        if (!mJustCreated && mCollaborateEvent != null) {
	            new CollaborationHelper(mActivity).getCollaborateEventByCollaborateIdInBackground(
	            		mActivity, mCollaborateEvent.getCollaborateId(), new CollaborationViewerFragment$CollaborateEventUpdateListener(CollaborationViewerFragment.this));
	            mClipsUpdating = true;
                setupFooter();
	            mActivity.invalidateOptionsMenu();
	        }
	        mJustCreated = false;
	        
            registerVolumeChangedListener(mActivity);
            
            updateMuteStatus(mMuteButton, mActivity);

            // A new receiver is created on each resume and unregistered in onPause. Only senders
            // holding the given permission can deliver these two actions.
            mBroadcastReceiver = new CollaborationUpdateReceiver(this);
            
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.htc.zero.COLLABORATION_CLIPS_UPDATED");
            intentFilter.addAction("com.htc.zero.INVITE_FRIENDS_COMPLETE");            
            mActivity.registerReceiver(mBroadcastReceiver, intentFilter, "com.htc.sense.permission.HMS_ZERO", null);
            // Binding creates the service if needed; onServiceConnected then updates the spinner.
            mActivity.bindService(new Intent(mActivity, CollaborateService.class), mConnection, Context.BIND_AUTO_CREATE);

            // The cover shows until playback hides it; the replay icon is hidden when the drawer
            // is open, because the preview starts right away.
            enableCoverView(true);
	        
	        if (isDrawerOpened()) enablePlayIcon(false);
	        startPreviewPlay();
	        // Shows a dialog that was requested while the fragment was not resumed.
	        if (mShowNoCollaborationDialogIfResumed) {
    	        mShowNoCollaborationDialogIfResumed = false;
    	        showNoCollaborationDialog();
	        }
    }

    @Override
    public void onPause() {
    	
        Log.d(TAG, "onPause");

        // If activity instance has been destroyed
        if (null == mActivity) {
            Log.w(TAG, "onPause, mActivity == null");
            return;
        }

    	// Do not destroy the preview thread in onPause; it is only released here
        unregisterVolumeChangedListener();

        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws.
        mActivity.unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
        mActivity.unbindService(mConnection);
    	// Release failures are logged so the rest of the pause still runs.
    	try {
	        if(previewThread != null) {
	            previewThread.release();
	        }
        } catch(Exception e) {
        	Log.e(TAG, "[onPause][PreviewThread]::" + e.getMessage(), e);
        }
    	// The cache pauses here and resumes in onResume.
    	if (mCacheManager != null)mCacheManager.pause();
    	
        super.onPause();
    }

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Handles results of requests started from this fragment: 100 and 300 force the spinner on,
     * 200 hands the chosen clips to the add-clips service, and 4 comes back from the
     * no-collaboration dialog. Any result not marked handled resets the spinner from the service
     * state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        boolean handled = false;
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            handled = true;
            ActionBarHelper.setLoadingViewVisibility(mActivity, View.VISIBLE);
        }

        // Collaboration invite friends complete
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            handled = true;
            // Skip the spinner update on the next service connection
            ActionBarHelper.setLoadingViewVisibility(mActivity, View.VISIBLE);
            // The result arrives before onResume binds the service, so without this flag
            // onServiceConnected would recompute and possibly hide the spinner just shown.
            mSkipUpdateSpinnerOnServiceConnect = true;
        }

        // Add clips complete
        if (requestCode == 200) {
            // If user cancel action, data would be null
            if (data != null) {
                // Chosen clips arrive as a list of URIs in EXTRA_STREAM; a result without that
                // list counts as not handled.
                ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (uris != null) {
                    handled = true;
                    IntentHelper.launchAddClipsService(mActivity, uris, mCollaborateId);
                    ActionBarHelper.setLoadingViewVisibility(mActivity, View.VISIBLE);
                }
            }
        }
        
        // Collaboration show dialog for no collaboration
        if (requestCode == 4){
        	// Request 4 matches the target set in showNoCollaborationDialog. When not resumed the
        	// method returns at once, which also skips the spinner update below.
        	if(!isResumed()) {
        		Log.d(TAG, "showNoCollaborationDialog the activity is detached, don't handle the event");
        		return;
        	}
            if (mActivity != null && mActivity instanceof ZeroMainActivity) {
                ((ZeroMainActivity) mActivity).showNearestLevelOneFragment();
            }
        }
        
        // Update spinner state when the result was not handled
        if (!handled) {
            setLoadingSpinner();
        }
    }

	/**
	 * Inflates the viewer menu with a fresh inflater on the activity. The add item shows only when
	 * mShowActionButton is true, and the spinner shows exactly when it is false.
	 */
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "[" + this + "] onCreateOptionsMenu; isDetach=" + isDetached() + "; isAdded=" + isAdded());
        
        if (isDetached()) {
        	return;
        }
        new MenuInflater(mActivity).inflate(R.menu.menu_cl_viewer, menu);

        mMenuAdd = menu.findItem(R.id.menu_add);
        mMenuMore = menu.findItem(R.id.menu_more);
        
        mMenuAdd.setVisible(mShowActionButton);
        ActionBarHelper.setLoadingViewVisibility(mActivity, mShowActionButton ? View.GONE : View.VISIBLE);                
    }
    

    /**
     * Clips, highlights and invite need a loaded event and no refresh in progress; delete also
     * needs at least one share by the current user; invite is visible only when the user's
     * collaborator status is "owner".
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "[" + this + "] onPrepareOptionsMenu");
        
        if (isDetached()) return;
        
        MenuItem item = menu.findItem(R.id.menu_clips);
        if (item != null) {
			item.setEnabled(mCollaborateEvent != null && mClipsUpdating == false);
        }
        item = menu.findItem(R.id.menu_delete);
        if (item != null) {
        	int count = 0;
        	if (mCollaborateEvent != null) {
        		Collaborator collab = CollaborateUtils.getMyself(mCollaborateEvent);
        		if (collab != null && collab.getShareList() != null) {
        			count = collab.getShareList().size();
        		}
        	}
			item.setEnabled(mCollaborateEvent != null && count > 0);
        }
        item = menu.findItem(R.id.menu_video_highlights);
        if (item != null) {
			item.setEnabled(mCollaborateEvent != null && mClipsUpdating == false);
        }
        item = menu.findItem(R.id.menu_invite);
        if (item != null) {
			Collaborator collab = CollaborateUtils.getMyself(mCollaborateEvent);
			if (collab != null &&
				"owner".equals(collab.getStatus())) {
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
			item.setEnabled(mCollaborateEvent != null && mClipsUpdating == false);
        }
    }
        
    /**
     * Two passes: the first hands unknown items to the superclass and blocks the four
     * collaboration actions with a toast when offline; the second launches the chosen action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        if (isDetached()) { return super.onOptionsItemSelected(item);}

        boolean handled = false;
        int itemId;
        if (item == null) {
            Log.d(TAG, "onOptionsItemSelected, item is null;");
            handled = super.onOptionsItemSelected(item);
        } else if (null == mActivity) {
            handled = super.onOptionsItemSelected(item);
        } else {
            itemId = item.getItemId();
            switch(itemId) {
            case R.id.menu_clips:
            case R.id.menu_delete:
            case R.id.menu_invite:
            case R.id.menu_video_highlights:
                if (isNetworkConnected() == false) {
                    Log.d(TAG, "onOptionsItemSelected, network is not available");
                    NetworkTools.showNetworkDisconnectedToast(mActivity);
                    handled = true;
                    return handled;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
            }
            switch(itemId) {
            case R.id.menu_clips:                
                handled = true;
                IntentHelper.launchAddClips(mActivity, mCollaborateEvent);
                // Marks the launch so the coming pause keeps downloads running.
                onLaunchAddClips();
                break;

    		case R.id.menu_invite:
                handled = true;
    		    IntentHelper.launchInviteFriends(mActivity, this, mCollaborateId, mCollaborateEvent.getTitle(), false);
    		    break;
    		    
            // Delete needs the current user's collaborator entry; without it nothing is launched,
            // yet the item still counts as handled.
            case R.id.menu_delete:
                handled = true;
				if(mCollaborateEvent != null) {
					Collaborator collab = CollaborateUtils.getMyself(mCollaborateEvent);
					if(collab != null) {
						IntentHelper.launchDeleteClips(mActivity, this, mCollaborateId, collab);
					}
				}
                break;
                
            case R.id.menu_video_highlights:
                handled = true;
                IntentHelper.launchVH(mActivity, mCollaborateEvent);
                break;


            }
        }
        
        return handled;
    }
    
    /**
     * The first call builds the tab bar, forwards its touches to mDrawerListener and adds it into
     * the pager. Later calls post message 5, so tab descriptions and views are refreshed on the
     * handler's thread.
     */
    private void updateTabTitle() {
		
    	if(null == mTabbar) {
        	
    		mTabbar = new TabBar(mActivity);
    		    		
        	HtcViewPager.LayoutParams layoutParams = new HtcViewPager.LayoutParams();
		    layoutParams.gravity = Gravity.TOP;
		    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		    mTabbar.setLayoutParams(layoutParams);
		    mTabbar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {	
					return mDrawerListener.onTouch(null, event);
				}
			});
		    
		    if(null != mViewPager) {
		    	mViewPager.addView(mTabbar);
		    }
            
    	}
    	else {
    		if(null != mUIHandler) {
    			// 5: update the tab bar
    			mUIHandler.sendEmptyMessage(5);
    		}
    	}
    }
    
    /**
     * Stores a count for tab 0, 1 or 2 and refreshes the tabs; other indices are logged and still
     * trigger a refresh.
     */
    public void setTabCount(int tab, int count, boolean containsVisitors) {
        switch (tab) {
        case 0:
        	mTabClips = count;
        	break;
        case 1:
        	mTabRemixes = count;
        	break;
        case 2:
        	mTabCollaborators = count;
        	break;
        default:
        	Log.d(TAG, "no data for this tab, please check it.");
        	break;
        }
    	
    	updateTabTitle();
    }
    
    /**
     * Localized tab title; an index outside 0..2 yields a fixed diagnostic string.
     */
    public String getTabTitle(int tab) {
    	String title = null;
    	switch (tab) {
        case 0:
        		title = getResources().getString(R.string.clips);
        	break;
        case 1:
        	title = getResources().getString(R.string.pager_tab_remixes);
        	break;
        case 2:
        	title = getResources().getString(R.string.pager_tab_collaborators);
        	break;
        default:
        	title = "no data for this tab, please check it.";
        	Log.d(TAG, "no data for this tab, please check it.");
        	break;
        }
    	return title;
    }
    
    /**
     * Count last stored by setTabCount, or 0 for an unknown index.
     */
    public int getTabCount(int tab) {
    	int count = 0;
    	switch (tab) {
        case 0:
        	count = mTabClips;
        	break;
        case 1:
        	count = mTabRemixes;
        	break;
        case 2:
        	count = mTabCollaborators;
        	break;
        default:
        	break;
        }
    	return count;
    }

    public String getCollaborateId() {
    	return mCollaborateId;
    }
    
    /**
     * Rebuilds the footer for the selected tab, replacing the button text and click handler each
     * time. Clips and remixes both open the add-clips picker. The collaborators tab shows an
     * invite button only when there is at least one non-visitor and mIsAccountOwnerHost is 1, so
     * the unchecked value -1 hides it as well. The button stays disabled until the event is loaded
     * and while it refreshes.
     */
    final void setupFooter() {
        mFooterTextButton.setEnabled(mCollaborateEvent != null && mClipsUpdating == false);

        switch (mViewPager.getCurrentItem()) {
        case 0: // clips
        	mFooter.setVisibility(View.VISIBLE);
            mFooterTextButton.setText(R.string.add_clip);
			mFooterTextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                // Offline clicks only show a toast.
	                if (isNetworkConnected() == false) {
	                    Log.d(TAG, "setupFooter, onClick, network is not available.");
	                    NetworkTools.showNetworkDisconnectedToast(mActivity);
	                    return;
	                }
					
	                IntentHelper.launchAddClips(mActivity, mCollaborateEvent);
	                onLaunchAddClips();
				}					    
	        });
            break;
        case 1: // remixes
			mFooter.setVisibility(View.VISIBLE);
            mFooterTextButton.setText(R.string.add_remix);
			mFooterTextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                if (isNetworkConnected() == false) {
	                    Log.d(TAG, "setupFooter, onClick, network is not available");
	                    NetworkTools.showNetworkDisconnectedToast(mActivity);
	                    return;
	                }

	                IntentHelper.launchAddClips(mActivity, mCollaborateEvent);
	                onLaunchAddClips();
				}
	        });
        	break;
		case 2: // collaborators
			ArrayList<CollaborationViewerCollaboratorsFragment.CollaboratorWrapper> list = this.getCollaborators();
			if (list.isEmpty()) {
				mFooter.setVisibility(View.GONE);
				break;
			}
			if (mIsAccountOwnerHost == 1) { // The client account owner is host;
                                            // display the invite friends button on the footer
                mFooter.setVisibility(View.VISIBLE);
                mFooterTextButton.setText(R.string.invite_friends);
				mFooterTextButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isNetworkConnected() == false) {
		                    Log.d(TAG, "setupFooter, onClick, network is not available");
		                    NetworkTools.showNetworkDisconnectedToast(mActivity);
		                    return;
		                }

		                IntentHelper.launchInviteFriends(mActivity, CollaborationViewerFragment.this, mCollaborateId, mCollaborateEvent.getTitle(), false);
					}
		        });
			} else {
                mFooter.setVisibility(View.GONE);
			}
            break;
        default:
        	break;
        }
    }
    
    /**
     * Non-visitor collaborators of the current event, wrapped and sorted by status, then by id,
     * both ignoring case. Example: statuses "owner" and "member" put the member first. An event
     * that is not loaded yields an empty list.
     */
    final ArrayList<CollaborationViewerCollaboratorsFragment.CollaboratorWrapper> getCollaborators() {
    	
    	ArrayList<CollaborationViewerCollaboratorsFragment.CollaboratorWrapper> list = new ArrayList<CollaborationViewerCollaboratorsFragment.CollaboratorWrapper>();

		if (mCollaborateEvent != null) {
			for (Collaborator collaborator : mCollaborateEvent.getCollaborators()) {
				// Any status containing "visitor" is left out.
				if (collaborator.getStatus().contains("visitor")) continue;
				list.add(new CollaborationViewerCollaboratorsFragment.CollaboratorWrapper(collaborator));
			}
		} 
		
		Collections.sort(list, new Comparator<CollaborationViewerCollaboratorsFragment.CollaboratorWrapper>() {
			@Override
			public int compare(CollaborationViewerCollaboratorsFragment.CollaboratorWrapper c0, CollaborationViewerCollaboratorsFragment.CollaboratorWrapper c1) {	
			        Collaborator l = c0.mCollaborator;
			        Collaborator r = c1.mCollaborator;
			
			        // Entries with a null collaborator or null status sort before the rest.
			        if (l == r) return 0;
			        if (l == null || l.getStatus() == null) return -1;
			        if (r == null || r.getStatus() == null) return 1;
			        
			        int ret = l.getStatus().compareToIgnoreCase(r.getStatus());
			        if (ret != 0) return ret;
			        
			        ret = l.getId().compareToIgnoreCase(r.getId()); // ordered by status, then by id within the same status
			        return ret;
			  }
		});
		
		return list;
    }
    
    /**
     * The progress argument is passed through as a view visibility, so the 0 from onCreateView
     * equals View.VISIBLE and shows the spinner.
     */
    final void initActionBar(int progress) {
        ActionBarHelper.setActionBarTitle(mActivity, mPrimaryTitle, mSecondaryTitle);
        ActionBarHelper.setLoadingViewVisibility(mActivity, progress);
    }
    
    /**
     * 
     * @param show
     */
    final void setupActionBarButtonDisplay(boolean show) {
    	
    	// invalidateOptionsMenu rebuilds the menu, so onCreateOptionsMenu applies the new flag.
    	this.mShowActionButton = show;
    		
    	mActivity.invalidateOptionsMenu();
    }
    
	/**
	 * Replay restarts preview loading, subject to the same surface, event and drawer checks.
	 */
	public void clickReplay(View v) {
        startPreviewPlay();
    }
    
    /**
     * Updates the icon and tag, then mutes or unmutes the preview player when one exists.
     */
    public void clickMute(View v, boolean isMute) {        
        if (isMute) {
            ((ImageButton)v).setImageResource(R.drawable.btn_uc_mute_on);
            v.setTag(TAG_MUTE_ON);
            if (previewThread != null) {
                previewThread.setMute(true);
            }
            
        } else {
            ((ImageButton)v).setImageResource(R.drawable.btn_uc_mute_off);
            v.setTag(TAG_MUTE_OFF);
            if (previewThread != null) {
                previewThread.setMute(false);
            }
        }
    }
    
    /**
     * Splits the event's collaborators into the account owner and everyone else, then asks the
     * server for the owner's followees among the others, with type codes 0 and 1. With no owner
     * found or nobody else, the pager adapter is told the collaborators load is complete at once.
     * Requires a loaded event.
     */
    final void loadAccountownerFolloweeList() {
        
        Collaborator accountOwner = null;
        mAccountOwnerFolloweeList = null;
        
        List<String> visitors = new ArrayList<String>();
        
        for (Collaborator c : mCollaborateEvent.getCollaborators()) {
            if (c.isAccountOwner()) {
                accountOwner = c;
            } else {
            	visitors.add(c.getId());
            }
        }
        
        if (accountOwner == null) {
        	Log.e(TAG, "can not get account owner");
        	mCVPagerAdapter.loadCollaboratorsComplete(true);
            return;
        }        
        
        if (visitors.isEmpty()) {
        	Log.e(TAG, "no other collaborators to query");
        	mCVPagerAdapter.loadCollaboratorsComplete(true);
        	return;
        }
        
        
        List<Integer> types = new ArrayList<Integer>();
        types.add(0);
        types.add(1);
        com.htc.zero.gateway.ServerApi.getInstance(mActivity).getFollowees(new AccountOwnerFolloweesListener(this), accountOwner.getId(), types, visitors);
    }
    
    /**
     * Groups the event's shared feeds by server and sends one comment/like count request per
     * server with that server's share ids; feeds on servers A, A and B give two requests. With no
     * shares the remix load is marked complete at once.
     */
    final void loadRemixCommentLikeList() {
        
        List<ShareFeed> sharedlist = mCollaborateEvent.getShareList();

        if (sharedlist == null || sharedlist.isEmpty()) {
        	mCVPagerAdapter.loadRemixComplete(true);
        	return;
        }

        MultiMap<String, String> map = new MultiMap<String, String>();
        
        for (ShareFeed feed : sharedlist) {
            if (feed == null || feed == null) continue;
            
            map.put(feed.getClsServer(), feed.getShareId());
        }
        
        for (String clsServer : map.keySet()) {
            List<String> shareIds = map.get(clsServer);

            
            CommentLikeGatewayImpl.getInstance(mActivity).getCommentLikeCount(new CollaborationCommentLikeCountListener(this), shareIds, clsServer);
        }
        
    }
    
    /**
     * Event currently shown; null until one is assigned after onCreateView resets it.
     */
    public CollaborateEvent getCollaborateEvent() {
        return mCollaborateEvent;
    }

    public List<FollowItem> getAccountOwnerFolloweeList() {
        return mAccountOwnerFolloweeList;
    }
    
    public HashMap<String, CountData> getCommentLikeMap() {
        return mCommentLikeMap;
    }

    /**
     * Frees the preview thread and releases the cover cache, nulling both so later calls skip
     * them. Unregistering the volume listener again is harmless because onPause already nulled the
     * helper.
     */
    @Override
    public void onDestroyView() {
    	Log.d(TAG, "onDestroyView");
        unregisterVolumeChangedListener();
        try {
            if (previewThread != null) {
                previewThread.free();
                previewThread = null;
            }
        } catch(Exception e) {
            Log.e(TAG, "[onSurfaceTextureDestroyed][PreviewThread]::" + e.getMessage(), e);
        }
    	if (mCacheManager != null) {
            mCacheManager.release();
            mCacheManager = null;
    	}
    	super.onDestroyView();
    }
    
    /**
     * Counterpart of onCreate: stops and releases the download manager.
     */
    @Override
    public void onDestroy() {
    	Log.d(TAG, "onDestroy");
    	onDestroyDownloadManager();
    	super.onDestroy();
    }    

    /**
     * Sends the hide-cover request through the handler, so it can be run from any thread.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {                
            if(mUIHandler != null) {
                // hide the cover once playback has been running for a while
                mUIHandler.sendEmptyMessage(4);
            }
        }
    };
    /**
     * Applies view changes requested from other threads: 1 and 2 show or hide the replay button, 3
     * and 4 show or hide the cover, 5 refreshes the tabs. Built at field initialization with no
     * looper argument, so it uses the looper of the thread that constructs the fragment.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 1: // show play icon
            	if (mReplayButton != null) {
            		mReplayButton.setVisibility(View.VISIBLE);
            	}
            	break;
            case 2: // hide play icon
            	if (mReplayButton != null) {
            		mReplayButton.setVisibility(View.GONE);
            	}
            	break;
            case 3: // show cover
            	if (mCoverView != null) {
            		mCoverView.setVisibility(View.VISIBLE);
            	}
            	break;
            case 4: // hide cover
            	if (mCoverView != null) {
            		mCoverView.setVisibility(View.GONE);
            	}
            	break;
            case 5: { // update the tab bar
        		if (mTabbar != null) {
                	// Adds tabs until there is one per adapter page, then gives each tab a content
                	// description of its title, a space and its count (title followed by " 12" for
                	// twelve items) and its custom view from the adapter.
                	for (int i = 0; i < mCVPagerAdapter.getCount(); i++) {
                		TabBar.Tab tab = null;
                		if(i >= mTabbar.getTabCount()) {
                			tab = mTabbar.newTab();
                			mTabbar.add(tab);
                		}
                		else {
                			tab = mTabbar.getTabAt(i);
                		}
                		tab.setContentDescription(getTabTitle(i) 
        				+ " " + getTabCount(i));
                		tab.setCustomView(mCVPagerAdapter.getTabView(i));
                	}
        		}
            }
            break;
            default:
            break;
            }
        }
    };
    
    /**
     * Player thread for the cover preview; created in onCreateView, released on pause or drawer
     * close, freed and nulled in onDestroyView.
     */
    CollaborationViewerFragment$ZeroPreviewThread previewThread = null;
    
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; playback is only
     * started while it holds.
     */
    private boolean isSurfaceReady = false;
    
    /** Preview player callbacks */
    VideoHighlightsPlayerListener mPlayerListener = new CollaborationPreviewPlayerListener(this);

    /**
     * A surface that becomes available starts the preview right away if the event is already
     * loaded.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable");
    	isSurfaceReady = true;
        startPreviewPlay();
    }

    /**
     * Plays the preview only when the surface exists, the event is loaded, a preview thread exists
     * and the drawer is open. The cover path and every non-empty media item path go into a SQL
     * selection of the form _data IN ('p1','p2'), which the preview thread loads; a path such as
     * it's.mp4 becomes 'it''s.mp4'. When no item has a path nothing is loaded.
     */
    final void startPreviewPlay() {
    	Log.d(TAG, "[startPreviewPlay]");
        if(isSurfaceReady == true && mCollaborateEvent != null && previewThread != null) {
        	if(!isDrawerOpened()) {
        		Log.d(TAG, "Drawer is closed; skip preview play");
        		return;
        	}
        	Log.d(TAG, "[isSurfaceReady && mCollaborateEvent != null]");
	        try {
	        	StringBuilder selects = null;
	        	
	        	ArrayList<String> paths = new ArrayList<String>();
		        MediaItem item = null;
		        
	        	item = mCollaborateEvent.getCover();
	        	if(item != null && item.getPath() != null && item.getPath().length() > 0) {
	        		paths.add(item.getPath());
	        	}
	        	
	        	List<MediaItem> items = mCollaborateEvent.getAllMediaItems();
	        	for (int i = 0; i < items.size(); i++) {
	        		item = items.get(i);
	        		if(item != null && item.getPath() != null && item.getPath().length() > 0) {
	        			paths.add(item.getPath());
	        		}
	        	}
	        	
	        	if(paths.size() > 0) {
	        		// quotes inside paths are doubled so they stay within the SQL string literals
	        		selects = new StringBuilder();
	        		selects.append("_data IN ('" + paths.get(0).replace("'", "''") + "'");
	        		for(int i = 1; i < paths.size(); i++) {
		        		selects.append(",'" + paths.get(i).replace("'", "''") + "'");	        			
	        		}
	        		
	        		selects.append(")");
			        if(null != previewThread) {
			        	previewThread.load(selects.toString());
			        }
	        	}
	        } catch(Exception e) {
	            LogUtils.logException(TAG, e);
	        }
        }
        else {
        	Log.d(TAG, "[isSurfaceReady]::" + isSurfaceReady);
        	Log.d(TAG, "[mCollaborateEvent]::" + mCollaborateEvent);
        	Log.d(TAG, "[previewThread]::" + previewThread);
        }
    }
    
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    	Log.d(TAG, "onSurfaceTextureSizeChanged");
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture; playback cannot start again
     * until a new texture becomes available.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    	Log.d(TAG, "onSurfaceTextureDestroyed");
    	isSurfaceReady = false;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The SurfaceHolder callbacks only log; the preview uses the TextureView callbacks.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	Log.d(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	Log.d(TAG, "surfaceChanged, format=" + format + ", width="+ width + ", height="+ height);
    	
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	Log.d(TAG, "surfaceDestroyed");
    }
    
	/**
	 * Adapter state goes into the same bundle that onCreateView later passes to
	 * onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Save the ui and data state in viewpager adapter
        if (mCVPagerAdapter != null) {
            mCVPagerAdapter.onSaveInstanceState(outState);
        }
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
    }
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "onDetach");
	}

	/**
	 * Set when the no-collaboration dialog is requested while not resumed; onResume shows the
	 * dialog and clears the flag.
	 */
	private boolean mShowNoCollaborationDialogIfResumed = false;
	
    /**
     * Waits until the fragment is resumed before showing the dialog. The dialog targets this
     * fragment with request code 4, so its result reaches onActivityResult, which returns to the
     * nearest level-one screen.
     */
    final void showNoCollaborationDialog() {
        if (!isResumed()) {
            Log.d(TAG, "showNoCollaborationDialog: the activity is not resumed, not show dialog");
            mShowNoCollaborationDialogIfResumed = true;
            return;
        }
    	
        GeneralDialogFragment fragment = GeneralDialogFragment.newInstance(4);
        fragment.setTargetFragment(this, 4);
        
        if (fragment != null) {
            DialogHelper.showDialog(mActivity, fragment, true);
        }
        
    }
    
}
