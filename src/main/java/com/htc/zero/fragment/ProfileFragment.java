/*
 * Shows one account's profile as a fragment. The header holds an avatar, an editable profile URL
 * and a follow control, and a drawer slides it open and shut. Below it, a view pager of three
 * pages (videos, following, followers) is mirrored by a tab host. The first onCreateView reads the
 * target account id from the arguments. A background task then resolves the signed-in account id,
 * and server listeners fill the shared follower and followee lists and the follow-status map,
 * which pages read through getters and change listeners. Follow, grant and ignore buttons run
 * FollowTaskHelper tasks, then patch those lists and redraw the footer. An avatar change runs
 * through onActivityResult as source chooser, gallery or camera, crop, decode and upload.
 */
package com.htc.zero.fragment;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.htc.zero.lib1.cc.app.SlidingActivity;
import com.htc.lib1.cc.view.tabbar.TabBar;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterTextButton;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.SlidingMenu;
import com.htc.zero.R;
import com.htc.zero.activity.EmptyActivity;
import com.htc.zero.activity.ZeroMainActivity;
import com.htc.zero.activity.ZeroSlidingActivity;
import com.htc.zero.adapter.ProfilePagerAdapter;
import com.htc.zero.app.AppValues;
import com.htc.zero.bi.BiUtils;
import com.htc.zero.cls.FollowItem;
import com.htc.zero.cls.ProfileItem;
import com.htc.zero.gateway.ProfileGatewayImpl;
import com.htc.zero.gateway.ServerApi;
import com.htc.zero.gateway.ProfileUpdateListener;
import com.htc.zero.library.collaborate.MediaItem;
import com.htc.zero.modules.util.CacheFeedItem;
import com.htc.zero.modules.util.GalleryBitmapDrawableHelper;
import com.htc.zero.modules.util.MediaCacheManager;
import com.htc.zero.utils.AccountHelper;
import com.htc.zero.utils.ActionBarHelper;
import com.htc.zero.utils.CommonUtils;
import com.htc.zero.utils.FollowTaskHelper;
import com.htc.zero.utils.OnFollowTaskCompleteListener;
import com.htc.zero.utils.IntentHelper;
import com.htc.zero.utils.settings.ZeroSettings;
import com.htc.zero.view.CircularImageView;
import com.htc.zero.view.ContainerView;
import com.htc.zero.widget.NetworkMonitorBaseFragment;
import com.htc.zero.widget.PageItemBaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProfileFragment extends NetworkMonitorBaseFragment 
	implements OnTouchListener, com.htc.zero.cast.CastButtonHost
{
	/**
	 * Log tag combining the app-wide tag with this class's simple name, used by every log call
	 * here.
	 */
	static final String TAG = "[" + AppValues.TAG + "][" + ProfileFragment.class.getSimpleName() + "]";
	/**
	 * Name of the crop output file in the public Downloads directory; performCrop writes there,
	 * DecodeCropImage reads it back after result 3000, and deleteTempCropFiles removes it before
	 * each new crop or capture.
	 */
	private static String mTempCropFileName = "Avater.jpg";
	/**
	 * Output file for a camera capture, read back when result 2001 arrives.
	 */
	private static String mTempCaptureFileName = "AvaterCapture.jpg";
	
	/**
	 * Icons swapped onto the follow button by updateFooter: the check icon when my follow status
	 * is 1, the add icon when it is neither 1 nor 0.
	 */
	private Drawable mAddIcon, mCheckIcon;
	
	Activity mActivity = null;

	private View mView = null;

	/**
	 * Static flag shared across instances; the result handler for request 1000 resets it to false
	 * whatever the result code.
	 */
	public static boolean mIsSelectProfilePictureShow = false;
	
	/*
	 * header view
	 */
	CircularImageView mAvatar;
	TextView 		  mUrlText;
    EditText		  mUrlEditText;
    HtcImageButton 	  mFollowBtn;
	TextView 		  mFollowText;
    
    /*
	 * slid view 
	 */
	HtcFooter 				mFooter;
	HtcFooterTextButton 	mFollowUnfollowButton;
	HtcFooterTextButton		mApproveButton;
	HtcFooterTextButton 	mIgnoreButton;
    
	/**
	 * Signed-in account's own profile, used to build my follower entry in followTargetAccount and
	 * my display name in setViewPagerSection.
	 */
	ProfileItem 			   mMyAccountProfile;
	/**
	 * Maps an account id to my follow status toward it (1 following, 0 requested, -1 none as read
	 * by updateFooter). loadFollowInfo creates or clears it, so status lookups before that call
	 * fail on a null map.
	 */
	Map<String, Integer> 	   mMyAccountFollowStatusMap;
	/*
	 * view pager
	 */
	ProfilePagerAdapter mPagerAdapter;
	HtcViewPager 		mViewPager;
	PageItemBaseFragment mCurrentPageFragment = null;
	PageItemBaseFragment mPreviousPageFragment = null;
	
	MediaCacheManager<CacheFeedItem> mCacheManager; 
	com.htc.zero.modules.util.MediaCacheManager.DataProvider<CacheFeedItem> 	mCacheProvider; 
	MediaItem 			mCacheMediaItem;
	/**
	 * Current drawer offset, kept between mMin and mMax by drawerTouchHandler; the container is
	 * scrolled to its negation so a larger value reveals more of the header.
	 */
	int 				mPaddingY;
	/**
	 * Lower bound of mPaddingY, set in onCreateView to minus the drawer height, which is the fully
	 * closed position.
	 */
	int 				mMin;
	int 				mMax;
	/**
	 * Halfway point between closed and zero, computed as mMin / 2; finishDrawer snaps open above
	 * it and closed at or below it.
	 */
	private int 		mMid;
	public static String mCaption;

	int 		mSkinColor;
	int 		mPressedColor;
	
    /**
     * Vertical movement between the last two ACTION_MOVE events in raw pixels; negative means an
     * upward drag.
     */
    private int mDiffY;
	private int mPreviousY;

    int mTabVideos;
	int mTabFollowing;
	int mTabFollowers;

	/**
	 * Obtained in registerReceiver and needed again by unRegisterReceiver in onDestroy, so
	 * onCreate must have reached registerReceiver first.
	 */
	private LocalBroadcastManager mLocalBroadcastManager;
	
    /**
     * Both touch listeners forward to drawerTouchHandler so views outside the container can drag
     * the drawer too.
     */
    public final OnTouchListener mDrawerPageListener = new OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			return  drawerTouchHandler(event);
		}    	
    };

    public final OnTouchListener mDrawerListener = new OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			return drawerTouchHandler(event);
		}    	
    };
    
    private SlidingMenu mSlidingMenu = null;

	//tabbar
	TabBar mTabbar = null;
	TabHost mTabHost = null;
	/**
	 * Count labels of the three tab indicators, added in tab order 0 videos, 1 following, 2
	 * followers; setTabCount indexes into it by that order.
	 */
	List<TextView> mCountTxt = new ArrayList<TextView>();
	/**
	 * Highlight strips of the three tab indicators in the same order as mCountTxt; selectTab
	 * colors them.
	 */
	List<View> mSelect = new ArrayList<View>();
	
	/**
	 * True when the drawer last settled open; set by finishDrawer and read through isDrawerOpened.
	 */
	boolean isOpened = true;
	
	/**
	 * Set by drawerTouchHandler: true only when the drawer sits at mMax and the last drag was not
	 * upward.
	 */
	boolean overScroll = true; //overscroll to top
	
	/**
	 * Current open or close animation; drawerTouchHandler ignores touch while it is running so a
	 * drag cannot fight the animation.
	 */
	ValueAnimator mDrawerAnimator = null;
	
	// Follow related data 
	protected String 	mNextFolloweeKey = null;
	List<FollowItem> mCurrentFolloweeList;
	/**
	 * Page size passed to every followers/followees request.
	 */
	public int 				mFollowRequestMaxCount = 100;
	/**
	 * Paging keys passed to the follower, followee and my-followee requests respectively.
	 */
	protected String 	mNextFollowerKey = null;
	protected String 	mMyNextFolloweeKey = null;
	List<FollowItem> 		mTargetAccountFolloweeList;
	/**
	 * Access flags for the target's lists, exposed through getters so the pages can tell a private
	 * list from an empty one.
	 */
	boolean 				mHasTargetAccountFolloweeListAccessRight;
	List<FollowItem> 		mTargetAccountFollowerList;
	boolean 				mHasTargetAccountFollowerListAccessRight;
	String 				    mMyAccountId;
	String 				    mTargetAccountId;

	/**
	 * One slot per listener kind, each replaced by its setter; the notify methods call whichever
	 * is currently set.
	 */
	private FolloweeListChangedListener mOnFolloweeListChangedListener;
	private FolloweeListChangedByFollowerListener mOnFolloweeListChagnedByFollowerListener;
	private FollowerListChangedListener mOnFollowerListChagnedListener;
	private FollowerListChangedByFolloweeListener mOnFollowerListChagnedByFolloweeListener;

	/**
	 * Loading row with an uppercased "loading" text and a spinner, built in onCreateView.
	 */
	protected View mLoadingView = null;

	/**
	 * Picture source chosen in the chooser (0 gallery, 1 camera, 2 remove in picturePicker),
	 * forwarded to the upload service by uploadPhoto.
	 */
	private int mPhotoSource = -1;
	 
	/**
	 * Keeps the host activity; onCreate and most loaders bail out while it is null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
	}
	
	/**
	 * Sends analytics events, loads icons and colors, and registers the upload broadcast receiver.
	 * It returns before super.onCreate if the activity was not attached, leaving all of that
	 * undone.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		
		if (mActivity == null) {
			Log.w(TAG, "onCreate, mActivity == null");
			return;
		}
		
		BiUtils.sendBiData("sharefeed", "feed_profile","enter");
		BiUtils.sendBiData("session", "feed_profile","onCreate");
	
		mCheckIcon = getResources().getDrawable(R.drawable.ic_btn_check);
    	mAddIcon = getResources().getDrawable(R.drawable.ic_btn_add);
    	mSkinColor = com.htc.zero.utils.ThemeColorUtils.getMultiplyColor(mActivity);
    	mPressedColor = getResources().getColor(R.color.re_button_activate);

		// Paired with unRegisterReceiver in onDestroy.
		registerReceiver();
		
		// The menu is declared but hidden until updateFooter finds this is my own profile.
		setHasOptionsMenu(true);
    	setMenuVisibility(false);
    	
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the whole view once and caches it in mView; later calls detach the cached view from
	 * its old parent and return it, skipping setup and data loading.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
				
		// Arguments carry the starting tab index ("page"), the target account id and name, and
		// optionally "is_from", which clears a matching badge counter in ZeroSettings.
		Bundle bundle = getArguments();
		// index of selected tab
    	final int page = bundle.getInt("page", 0);
    	mTargetAccountId = bundle.getString("targetAccountId");
    	String targetAccountName = bundle.getString("targetAccountName");
    	
    	//clear the badge number
    	if (bundle.containsKey("is_from")){  
    		String isfrom = bundle.getString("is_from");
    		
			if ("Following".contains(isfrom)) {
				ZeroSettings.getInstance(mActivity.getApplicationContext()).setFollowing("");
			} else if ("FollowRequest".contains(isfrom)) {
	    		ZeroSettings.getInstance(mActivity.getApplicationContext()).setFollowRequest("");
			} else if ("FollowRequestGranted".contains(isfrom)) {
	    		ZeroSettings.getInstance(mActivity.getApplicationContext()).setFollowRequestGranted("");
			}  	
    	}
		Log.d(TAG, "check profile of " + targetAccountName 
				+ ", id " + mTargetAccountId);
		
    	initActionBar(TextUtils.isEmpty(targetAccountName) ? "" : targetAccountName);

		// A view may belong to only one parent, so the cached view must be removed from the
		// previous container before it is returned again.
		if(mView != null) {
			ViewParent parent = mView.getParent();
	        if (parent != null && parent instanceof ViewGroup) {
	            ((ViewGroup)parent).removeView(mView);
	        }
		} else {
			View view = inflater.inflate(R.layout.fragment_profile_layout, null);
			mView = view;
			
			/*
			 * slide view
			 */
			mUrlText = (TextView) view.findViewById(R.id.url_text);
	    	mUrlText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});  
			 
			mUrlEditText = (EditText) view.findViewById(R.id.url_edit_text);
			mUrlEditText.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					return true;
				}
			});

			// h is the avatar size, t the tab height, and d the drawer height minus the tab row,
			// which is how far the drawer can travel.
			int h = mActivity.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.pf_avatar);
			int t = getResources().getDimensionPixelSize(R.dimen.pf_tab_height);
			// Example: a 400 px drawer with a 100 px tab row gives d = 300, so mMin = -300 and
			// mMid = -150.
			int d = mActivity.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.pf_drawer) - t;
			
			mAvatar = (CircularImageView)view.findViewById(R.id.avatar);
			mAvatar.setScaleType(ScaleType.FIT_CENTER);
			mAvatar.setOnClickListener(new ProfileAvatarClickListener(this, this));

			RelativeLayout drawerParent = (RelativeLayout) view.findViewById(R.id.profile_drawer_view);
			LayoutParams params = (LayoutParams) drawerParent.getLayoutParams();
			params.height = d;
			drawerParent.setLayoutParams(params);
			drawerParent.setBackgroundColor(mSkinColor);

			RelativeLayout avaterFrame = (RelativeLayout) view.findViewById(R.id.avater_frame);
			LayoutParams photo_params = new LayoutParams(h, h);
			photo_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	
			avaterFrame.setLayoutParams(photo_params);
			

			/*
			 * slide content view
			 */
			mContainer = (ContainerView) view.findViewById(R.id.container);
			// The container hands raw touch events to mDispatchDrawerHandlerListener, so drags
			// inside the content can move the drawer.
			mContainer.setDispatchDrawerHandlerListener(mDispatchDrawerHandlerListener);
			// Negative bottom padding of d lets the container extend past the bottom edge by the
			// drawer height, so scrolling it up keeps the pager filling the screen.
			mMin = d * (-1);
			mContainer.setPadding(0, 0, 0, mMin);
	    	mMid = mMin / 2;
			
			// follow button view
			mFollowBtn = (HtcImageButton) view.findViewById(R.id.follow_btn);
			mFollowText = (TextView) view.findViewById(R.id.follow_text);
			
			// footer view
			mFooter = (HtcFooter) view.findViewById(R.id.footer);
			mFollowUnfollowButton = (HtcFooterTextButton) view.findViewById(R.id.follow_unfollow_button);
			mApproveButton = (HtcFooterTextButton) view.findViewById(R.id.approve_button);
			mIgnoreButton = (HtcFooterTextButton) view.findViewById(R.id.ignore_button);
			// init data
			mCaption = "";
			// default profile
			mAvatar.setImageResource(R.drawable.ic_avatar_big);
			mAvatar.setScaleType(ScaleType.FIT_CENTER);
			mAvatar.setBorderColor(0);
			// view pager and tabs
			mPagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), ProfileFragment.this);
	    	// The adapter restores its own page state from the saved bundle; onSaveInstanceState
	    	// writes it back.
	    	mPagerAdapter.onRestoreInstanceState(savedInstanceState);
	    	mPagerAdapter.setOnPageItemCreatedListener(mOnPageItemCreatedListener);
	    	
	    	mViewPager = (HtcViewPager) view.findViewById(R.id.view_pager);
	    	mViewPager.setAdapter(mPagerAdapter);
	    	// Off-screen limit 2 keeps all three pages alive, so switching tabs does not recreate
	    	// list fragments.
	    	mViewPager.setCurrentItem(page);
	    	mViewPager.setOffscreenPageLimit(2);
	    	// tab host (workaround)
	    	LocalActivityManager LamInstance = new LocalActivityManager(mActivity, true);
	    	// TabHost.setup with a LocalActivityManager is needed because each tab's content is an
	    	// Intent; without it addTab with Intent content throws. The manager must also receive
	    	// dispatchCreate before use.
	    	LamInstance.dispatchCreate(savedInstanceState);
	    	
	    	mTabHost = (TabHost) view.findViewById(R.id.tabHost);
			mTabHost.setup();
			mTabHost.setup(LamInstance);
			// Each of the three indicators is built the same way: the box gets the skin color, the
			// touch listener lights the indicator white with a pressed strip on down and restores
			// the skin color on up or cancel, and its count label and strip are appended to the
			// lists.
			RelativeLayout tabMedia = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.tabview, null);
			View select1 = tabMedia.findViewById(R.id.box);
			final View select2 = tabMedia.findViewById(R.id.select);
			select1.setBackgroundColor(mSkinColor);
			tabMedia.setOnTouchListener(new OnTouchListener() {

				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(Color.WHITE);
						select2.setBackgroundColor(getResources().getColor(R.color.re_button_activate));
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_UP) {
						{
							v.setBackgroundColor(mSkinColor);
							select2.setBackgroundColor(mSkinColor);
						}
					}
					// Returning false lets the tab widget still receive the event after the color
					// change.
					return false;
				}
			});

			TextView text1 = (TextView)tabMedia.findViewById(R.id.tab_text);
			text1.setText(getResources().getString(R.string.video));
			mCountTxt.add((TextView)tabMedia.findViewById(R.id.tab_count));
			mSelect.add(select2);
			
			RelativeLayout tabFollowings = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.tabview, null);
			View select3 = tabFollowings.findViewById(R.id.box);
			final View select4 = tabFollowings.findViewById(R.id.select);
			select3.setBackgroundColor(mSkinColor);
			tabFollowings.setOnTouchListener(new OnTouchListener() {

				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(Color.WHITE);
						select4.setBackgroundColor(getResources().getColor(R.color.re_button_activate));
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_UP) {
						{
							v.setBackgroundColor(mSkinColor);
							select4.setBackgroundColor(mSkinColor);
						}
					}
					return false;
				}
			});

			TextView text2 = (TextView)tabFollowings.findViewById(R.id.tab_text);
			text2.setText(getResources().getString(R.string.following));
			mCountTxt.add((TextView)tabFollowings.findViewById(R.id.tab_count));
			mSelect.add(select4);
			
			RelativeLayout tabFollowers = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.tabview, null);
			View select5 = tabFollowers.findViewById(R.id.box);
			final View select6 = tabFollowers.findViewById(R.id.select);
			select5.setBackgroundColor(mSkinColor);
			tabFollowers.setOnTouchListener(new OnTouchListener() {

				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(Color.WHITE);
						select6.setBackgroundColor(getResources()
								.getColor(R.color.re_button_activate));
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_UP) {
						{
							v.setBackgroundColor(mSkinColor);
							select6.setBackgroundColor(mSkinColor);
						}
					}
					return false;
				}
			});

			TextView text3 = (TextView)tabFollowers.findViewById(R.id.tab_text);
			text3.setText(getResources().getString(R.string.followers));
			mCountTxt.add((TextView)tabFollowers.findViewById(R.id.tab_count));
			mSelect.add(select6);

			// All three tabs show the same empty activity, since real content comes from the view
			// pager; the tab host serves only as a tab bar.
			Intent intent = new Intent(mActivity, EmptyActivity.class);
			mTabHost.addTab(mTabHost.newTabSpec("A").setIndicator(tabMedia).setContent(intent));
			mTabHost.addTab(mTabHost.newTabSpec("B").setIndicator(tabFollowings).setContent(intent));
			mTabHost.addTab(mTabHost.newTabSpec("C").setIndicator(tabFollowers).setContent(intent));
			// The host's own touch events are consumed, so tabs change through setCurrentTab calls
			// rather than the host's default handling.
			mTabHost.getTabWidget().setDividerDrawable(null);
			mTabHost.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			// Highlights the strip for the starting page before the host is switched to it, so
			// both agree from the first frame.
			selectTab(page);
			
			mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
				
				@Override
				public void onTabChanged(String arg0) {
					
				}
			});
			mTabHost.setCurrentTab(page);
			// tab height
			LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) mTabHost
					.getTabWidget().getChildAt(0).getLayoutParams();
			// Only the first indicator's height is set here, to the tab height t.
			param.height = t;
			mTabHost.getTabWidget().getChildAt(0).setLayoutParams(param);

			// From here page swipes report to ProfilePageChangeListener, which keeps tabs in step
			// with the pager.
			mViewPager.setOnPageChangeListener(mOnPageChangeListener);
			
	    	// Null unless the host activity is a SlidingActivity; drawerTouchHandler then never
	    	// defers to a side menu.
	    	mSlidingMenu = getSlidingMenu();
	  
			// Loading row: its text is uppercased in the default locale and a centered progress
			// bar is attached; any failure while building the spinner is logged and the row keeps
			// only its text.
			mLoadingView = inflater.inflate(R.layout.layout_profile_loading, null);
			HtcListItem1LineCenteredText tx = null;
			ProgressBar pb = null;
			if (mLoadingView != null)
			{
				tx = (HtcListItem1LineCenteredText) mLoadingView.findViewById(R.id.listItem1LineCenteredTextCenter1);
				if (tx != null)
				{
					String loadingStr = mActivity.getString(R.string.tst_loading);
					tx.setText((null!=loadingStr)?loadingStr.toUpperCase(Locale.getDefault()):loadingStr);
					pb = new ProgressBar(mActivity, null, com.htc.lib1.cc.R.attr.htcProgressBarStyleCenteredWithText);
					if (pb != null)
					{
						try
						{
							Drawable drawPb = mActivity.getResources().getDrawable(R.drawable.progress_small_splus);
							pb.setIndeterminateDrawable(drawPb);							
							pb.setVisibility(View.VISIBLE);
							pb.setIndeterminate(true);
							tx.setView(pb);
						}
						catch (Exception e)
						{
							com.htc.zero.utils.LogHelper.logError(TAG, e);
						}
					}
				}
			}

			// Data loading starts only for a non-empty target id; otherwise the view stays in its
			// defaults.
			if (!TextUtils.isEmpty(mTargetAccountId)) {
				new LoadProfileDataAsyncTask().execute();
			} else {
				Log.e(TAG, "launch profile activity without passing target account id");
			}
		}
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
    	BiUtils.sendBiData("session", "feed_profile","onResume");

    	// The media cache is paused and resumed with the fragment so background work stops while
    	// it is hidden.
    	if (mCacheManager != null) {
				mCacheManager.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
    	BiUtils.sendBiData("session", "feed_profile","onPause");

    	if (mCacheManager != null) {
				mCacheManager.pause();
		}
	}

	/**
	 * The menu is cleared first so repeated calls do not stack duplicate items, then refilled from
	 * the feed menu resource.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "[" + this + "] onCreateOptionsMenu");
		if(menu != null)
			menu.clear();
		
		MenuInflater menuInflater = new MenuInflater(mActivity);
		if(menuInflater != null)
			menuInflater.inflate(R.menu.feed_menu, menu);
	    super.onCreateOptionsMenu(menu, menuInflater);
	}
    
    @Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "[" + this + "] onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);

		// The ecard (URL edit) item is shown only on my own profile; logout is always shown when
		// present.
		MenuItem menuItem = menu.findItem(R.id.ecard_menu_item);
		
		if (menuItem != null) {
			if (isMyProfile()) {
				menuItem.setVisible(true);
			} else {
				menuItem.setVisible(false);
			}
		}
		
		menuItem = menu.findItem(R.id.logout_menu_item);
		
		if (menuItem != null) {
			menuItem.setVisible(true);
		}
	}
 
	/**
	 * The ecard item switches the header into URL edit mode; the logout item opens the sign-out
	 * dialog. Returns true only for these two items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "[" + this + "] onOptionsItemSelected");
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.ecard_menu_item:
				// Swaps the read-only URL for the editor, copying its text and restyling links
				// without underlines.
				mUrlText.setVisibility(View.GONE);
				mUrlEditText.setText(mUrlText.getText());
				removeUnderlines(mUrlEditText);
				mUrlEditText.setVisibility(View.VISIBLE);
				// The editor lives in the drawer, so a closed drawer is animated open first.
				if (!isDrawerOpened()) {
					this.scrollDrawerToTop();
				}
				mUrlEditText.requestFocus();
				// The keyboard is toggled after 300 ms, giving the focus request and drawer
				// animation time to settle.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						InputMethodManager inputMethodManager = (InputMethodManager) mActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInput(0,
								InputMethodManager.SHOW_IMPLICIT);
					}
				}, 300);
				// With the editor now visible, updateFooter shows the cancel and save buttons.
				updateFooter();
				handled = true;
				break;
			case R.id.logout_menu_item:
				CommonUtils.showSignOutDialog(mActivity);
				handled = true;
				break;
		}
		return handled;
	}
	
	/**
	 * Animates the container from the closed offset mMin up to mMax over 180 ms, scrolling by the
	 * negated value as finishDrawer does.
	 */
	private void scrollDrawerToTop() {
		this.mDrawerAnimator = ValueAnimator.ofInt(mMin, mMax);
		this.mDrawerAnimator.setDuration(180);

		this.mDrawerAnimator.addUpdateListener(new AnimatorUpdateListener() {
		
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				mContainer.scrollTo(0, value*-1);
			}
		});
		
		this.mDrawerAnimator.start();
		
		mPreviousY = 0;	
	}
	
	
	public boolean isDrawerOpened() {
		return isOpened;
	}
	
	/**
	 * Modal dialog telling the user to continue setting up the profile; its only button opens the
	 * profile screen for my own account id from ZeroSettings. It does nothing if the activity is
	 * gone or finishing.
	 */
	final void showUserNotActiveDialog() {
		if (mActivity == null) {
			Log.w(TAG, "showUserNotActiveDialog, mActivity == null");
			return;
		}
		
		// A dialog on a finishing or destroyed activity cannot be shown, so those cases only log.
		if(mActivity.isFinishing() || mActivity.isDestroyed()) {
			Log.w(TAG, "showUserNotActiveDialog, activity is finishing or destroyed");
			return;
		}
		
		HtcAlertDialog dialog = new HtcAlertDialog.Builder(mActivity)
			.setTitle(R.string.tst_continue_profile)
			.setMessage(R.string.tst_setup_avatar)
			.setPositiveButton(R.string.tst_continue, 
					new DialogInterface.OnClickListener() {
					
					@Override 
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mActivity.getApplicationContext(), 
								com.htc.zero.activity.ProfileActivity.class);
						
						intent.putExtra("targetAccountId", 
								ZeroSettings.getInstance(mActivity.getApplicationContext()).getAccountId());
						startActivity(intent);
						dialog.dismiss();
					}
				})
			.setCancelable(false)
			.create();
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Reads my account id through AccountHelper; an empty id is logged but kept, which isMyProfile
	 * and onPostExecute treat as "no account".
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
	
	/**
	 * Requests the target's profile from the profile gateway; ProfileInfoListener receives the
	 * result.
	 */
	final void loadProfileInfo() {
		if (mActivity == null) {
			Log.w(TAG, "loadProfileInfo, mActivity == null");
			return;
		}
		
		ServerApi zeroHandler = ServerApi.getInstance(mActivity.getApplicationContext());
		ProfileGatewayImpl.getInstance(mActivity.getApplicationContext()).getProfile(mTargetAccountId, new ProfileInfoListener(this));
	}

	/** 
	 * Loads my account and the target account profile.
	 */
	final class LoadProfileDataAsyncTask extends AsyncTask<Void, Void, Void> {		
		
		/**
		 * Runs off the main thread: it resolves my account id, asks for my own profile if this is
		 * my profile, then asks for the target's profile. It stops early when my id is empty,
		 * leaving onPostExecute to show the setup dialog.
		 */
		protected Void doInBackground(Void... params) {
			if (mActivity == null) {
				Log.w(TAG, "LoadProfileDataAsyncTask, mActivity == null");
				return null;
			}
			
			// load my account information
			loadMyAccountId();
			if (TextUtils.isEmpty(mMyAccountId)) {
				Log.e(TAG, "my account id is null");
				return null;
			}
			
			// check my profile
			if (isMyProfile()) {
				// load my account profile				
				loadMyAccountProfile();
			}
			// load profile information 
			loadProfileInfo();

			return null;
		}
	
	    protected void onPreExecute() {
	    	Log.i(TAG, "mCacheManager == null ? " +  (mCacheManager == null));
		}
	
		/**
		 * Back on the main thread: with a known account id it starts the follow-list requests,
		 * otherwise it prompts the user to finish setting up.
		 */
		protected void onPostExecute(Void unused) {
			if(!TextUtils.isEmpty(mMyAccountId)) {
				loadFollowInfo();
			} else if (mActivity != null) {
				showUserNotActiveDialog();
			}
	    }  
	}		
	
	/**
	 * Resets the status map, then requests my follow statuses (only for another user's profile),
	 * the target's followees, the target's followers and my own profile. Responses arrive through
	 * their listeners in any order.
	 */
	final void loadFollowInfo() {
		if (mMyAccountFollowStatusMap == null) {
			mMyAccountFollowStatusMap = new HashMap<String, Integer>();
		} else {
			mMyAccountFollowStatusMap.clear();
		}
		
		if (!isMyProfile()) {
			// load my account follow status
			loadMyAccountFollowStatusMapForOtherUserProfile();			
		}
		// load target account followee list(following)
		loadTargetAccountFolloweeList();
		// load target account follower list(followers)
		loadTargetAccountFollowerList();
		// load my profile information
		loadMyAccountProfile();
	}
	
	
	public void loadTargetAccountFollowerList() {
		// With no target id there is nothing to fetch, so the followers page is told loading is
		// complete at once.
		if (TextUtils.isEmpty(mTargetAccountId)) {
			mPagerAdapter.loadFollowerComplete(true);
			return;
		}
		
		if (mActivity == null) {
			Log.w(TAG, "loadTargetAccountFollowerList, mActivity == null");
			return;
		}
		
		// Asks for entries with status 0 and 1 in one request.
		List<Integer> statusList = new ArrayList<Integer>();
		statusList.add(0);
		statusList.add(1);
		
		ServerApi zeroHandler = ServerApi.getInstance(mActivity.getApplicationContext());
		
		zeroHandler.getFollowers(new TargetAccountFollowersListener(this), mTargetAccountId, statusList, null, mFollowRequestMaxCount, mNextFollowerKey);
	}
	
	/**
	 * Fetches my own followee list so the map can show my status toward everyone on another user's
	 * profile; MyAccountFollowStatusListener fills it. An empty account id completes the status
	 * load at once.
	 */
	final void loadMyAccountFollowStatusMapForOtherUserProfile() {
		if (mMyAccountFollowStatusMap == null) {
			mMyAccountFollowStatusMap = new HashMap<String, Integer>();
		} 
		
		if (mMyAccountId.isEmpty()) {
			mPagerAdapter.loadFollowStatusComplete(true);
			return;
		}

		if (mActivity == null) {
			Log.w(TAG, "loadMyAccountFollowStatusMapForOtherUserProfile, mActivity == null");
			return;
		}

		List<Integer> statusList = new ArrayList<Integer>();
		statusList.add(0);
		statusList.add(1);
		
		ServerApi zeroHandler = ServerApi.getInstance(mActivity.getApplicationContext());
		zeroHandler.getFollowees(new MyAccountFollowStatusListener(this), mMyAccountId, statusList, null, mFollowRequestMaxCount, mMyNextFolloweeKey);		
	}
	
	private void loadMyAccountProfile() {
		if (mActivity == null) {
			Log.w(TAG, "loadMyAccountProfile, mActivity == null");
			return;
		}

		ServerApi zeroHandler = ServerApi.getInstance(mActivity.getApplicationContext());
		
		zeroHandler.getMyProfile(new MyAccountProfileListener(this));
	}
	
	/**
	 * Fetches the target's followee list. For my own profile, TargetAccountFolloweesListener is
	 * told so through the boolean, since my followee list is then also the source of my follow
	 * statuses.
	 */
	public void loadTargetAccountFolloweeList() {
		Log.i(TAG, String.format("loadTargetAccountFolloweeList count:%d, key:%s", 
				mFollowRequestMaxCount, mNextFolloweeKey));
		
		final boolean isProfileOfApo = isMyProfile();
		
		// Empty target id: the following page completes at once, and on my own profile the status
		// map is still built from whatever mCurrentFolloweeList holds.
		if (TextUtils.isEmpty(mTargetAccountId)) {
			Log.i(TAG, "Empty acount id.");
			mPagerAdapter.loadFollowingComplete(true);
			
			if (isProfileOfApo ) {
				loadMyAccountFollowStatusMapForMyProfile();
			}
			return;
		}
		
		if (mActivity == null) {
			Log.w(TAG, "loadTargetAccountFolloweeListForMyProfile, mActivity == null");
			return;
		}
		
		List<Integer> statusList = new ArrayList<Integer>();
		statusList.add(0);
		statusList.add(1);
		
		ServerApi zeroHandler = ServerApi.getInstance(mActivity.getApplicationContext());
		zeroHandler.getFollowees(new TargetAccountFolloweesListener(this, isProfileOfApo), mTargetAccountId, statusList, null, mFollowRequestMaxCount, mNextFolloweeKey);
	}
	
	/**
	 * Copies id and status from mCurrentFolloweeList into the status map, then reports the status
	 * load complete even when the list is null.
	 */
	final void loadMyAccountFollowStatusMapForMyProfile() {
		if (mMyAccountFollowStatusMap == null) {
			mMyAccountFollowStatusMap = new HashMap<String, Integer>();
		}
		
		if (mCurrentFolloweeList == null) {
			Log.i(TAG, "mCurrentFolloweeList == null");
		} else {	
			for (FollowItem item : mCurrentFolloweeList) {
				mMyAccountFollowStatusMap.put(item.getId(), item.getStatus());
			}
		}
		
		mPagerAdapter.loadFollowStatusComplete(true);
	}
	
	/**
	 * Paints the strip at position with the pressed color and the rest with the skin color; a
	 * position outside 0 to 2 leaves every strip in the skin color.
	 */
	final void selectTab(int position) {
		for(int i = 0; i <  mSelect.size(); i++) {
			if (i == position) {
				mSelect.get(position).setBackgroundColor(mPressedColor);
			} else {
				mSelect.get(i).setBackgroundColor(mSkinColor);
			}
		}
	}
	
	/**
	 * Tab choice: on my own profile it flips the pager; on someone else's it opens my own profile
	 * page at that tab, with my name as "first last" or empty if my profile has not loaded.
	 */
	public void setViewPagerSection(int position) {
		
		selectTab(position);
		mTabHost.setCurrentTab(position);
		
		if (mActivity == null) {
			Log.w(TAG, "setViewPagerSection, mActivity == null");
			return;
		}
		
		if (isMyProfile()) {			
			if (mViewPager != null) {
				mViewPager.setCurrentItem(position);
			}
		} else {
			Log.d(TAG, "[setViewPagerSection] !isMyProfile, mMyAccountId=" + mMyAccountId + ";mTargetAccountId" + mTargetAccountId);
			IntentHelper.launchProfilePage(mActivity, mMyAccountId, 
					(mMyAccountProfile != null ? String.format("%s %s", mMyAccountProfile.getFirstName(), 
							mMyAccountProfile.getLastName()) : ""),
							position, true);
		}
	
	}
	
	/**
	 * Counts above zero are formatted by CommonUtils.getCountText; zero or negative counts print
	 * as plain integers, so 0 shows "0".
	 */
	public void setTabCount(int videos, int following, int followers) {
		mTabVideos = videos;
		mCountTxt.get(0).setText(mTabVideos > 0 ? CommonUtils.getCountText(mTabVideos) : String.format("%d", mTabVideos));
		mTabFollowing = following;
		mCountTxt.get(1).setText(mTabFollowing > 0 ? CommonUtils.getCountText(mTabFollowing) : String.format("%d", mTabFollowing));
		
		mTabFollowers = followers;
		mCountTxt.get(2).setText(mTabFollowers > 0 ? CommonUtils.getCountText(mTabFollowers) :  String.format("%d", mTabFollowers));
	}
	
	/**
	 * Stores one tab's count and prints it unformatted. position must be 0 to 2; other values are
	 * logged and then fail at the label lookup.
	 */
	public void setTabCount(int position, int count){
		switch(position){
		case 0:
			mTabVideos = count;
			break;
			
		case 1:
			mTabFollowing = count;
			break;
		
		case 2:
			mTabFollowers = count;
			break;
		default:
			Log.d(TAG , "no data for this tab, please check it.");
		}
		
		mCountTxt.get(position).setText(String.format("%d", count));
	}
	
	/**
	 * Titles match the tab texts set in onCreateView; an unknown position returns the diagnostic
	 * message itself as the title.
	 */
	public String getTabTitle(int position) {
		String result = "";
		switch(position) {
		case 0:
			result = getResources().getString(R.string.video);
			break;
		case 1:
			result = getResources().getString(R.string.following);
			break;
		case 2:
			result = getResources().getString(R.string.followers);
			break;		
		default:
			result = "no data for this tab, please check it.";
			Log.d(TAG , "no data for this tab, please check it.");
		} 
		return result;
	}
	/**
	 * Returns the last stored count for a tab, or 0 for an unknown position.
	 */
	public int getTabCount(int position) {
		
		int result = 0;
		switch(position) {
		case 0:
			result = mTabVideos;
			break;
		case 1:
			result = mTabFollowing;
			break;
		case 2:
			result = mTabFollowers;
			break;
		default:
			break;
		}
		return result;			
			
	}
	
	/**
	 * Sets the action bar title to the target's name. Inside the main activity it enables that
	 * activity's sliding button; elsewhere it enables one in a custom action bar container.
	 */
	private void initActionBar(String targetShown) {
		if (mActivity == null) {
			Log.w(TAG, "initActionBar, mActivity == null");
			return;
		}		
		
		ActionBarHelper.setActionBarTitle(mActivity, targetShown, null);
		
		if (mActivity instanceof ZeroMainActivity) {
			((ZeroMainActivity)mActivity).enableSlidingButton();
		} else {
			ActionBar actionBar = mActivity.getActionBar();
			
			ActionBarContainer actionBarContainer = new ActionBarExt(mActivity,
					actionBar).getCustomContainer();			
			ActionBarHelper.enableSlidingButton(mActivity, actionBarContainer);				
		}
	}
	
	/**
	 * Rebuilds the follow controls and footer from current state. URL edit mode shows cancel and
	 * save; otherwise my own profile hides the follow controls; a pending request from the target
	 * to me shows approve and ignore; any other case shows a follow button chosen by my status.
	 * The menu is made visible only on my own profile.
	 */
	public void updateFooter() {
		if (mUrlEditText.getVisibility() == View.VISIBLE) {
			mFollowBtn.setVisibility(View.VISIBLE);
			mFollowText.setVisibility(View.VISIBLE);
			mFooter.setVisibility(View.VISIBLE);
			mFollowUnfollowButton.setVisibility(View.GONE);
			
			mApproveButton.setText(R.string.cancel_text);
			mApproveButton.setVisibility(View.VISIBLE);
			mApproveButton.setOnClickListener(new ProfileFragment$CancelOnClickListener(this));
			
			mIgnoreButton.setText(R.string.save_text);
			mIgnoreButton.setVisibility(View.VISIBLE);
			mIgnoreButton.setOnClickListener(new SaveOnClickListener());
		} else  if(mUrlEditText.getVisibility() == View.GONE){
			// follow button
			mFooter.setVisibility(View.GONE);
			if (isMyProfile()) {
				mFollowBtn.setVisibility(View.GONE);
				mFollowText.setVisibility(View.GONE);				
			} else {
				// The branch below checks the target's followee list for my id: status 0 there
				// means the target has asked to follow me.
				mFollowBtn.setVisibility(View.VISIBLE);
				mFollowText.setVisibility(View.VISIBLE);
				// target account has requested to follow me
				if (getTargetAccountFollowMyAccountStatus() == 0) {
					mFollowBtn.setVisibility(View.GONE);
					mFollowText.setVisibility(View.GONE);
					mFollowUnfollowButton.setVisibility(View.GONE);
					
					// approve/ignore button
					mApproveButton.setVisibility(View.VISIBLE);
					mApproveButton.setOnClickListener(new ApproveOnClickListener());
					
					mIgnoreButton.setVisibility(View.VISIBLE);
					mIgnoreButton.setOnClickListener(new IgnoreOnClickListener());
				} else {
					mFollowBtn.setVisibility(View.VISIBLE);
					mFollowText.setVisibility(View.VISIBLE);
					mFollowUnfollowButton.setVisibility(View.VISIBLE);
					// A missing map entry reads as -1 and falls to the default case.
					switch (getMyAccountFollowStatus(mTargetAccountId)) {
					// Status 1: already following, so every control offers unfollow.
					case 1:
						mFollowBtn.setIconDrawable(mCheckIcon);
						mFollowBtn.setOnClickListener(new FollowingOnClickListener());
						
						mFollowText.setText(getString(R.string.following_text));
						mFollowText.setOnClickListener(new FollowingOnClickListener());
						
						mFollowUnfollowButton.setText(getString(R.string.following_text));
						mFollowUnfollowButton.setColorOn(true);
						mFollowUnfollowButton.setOnClickListener(new FollowingOnClickListener());
						break;
					// Status 0: my request is pending, so the controls only show a "request sent"
					// toast.
					case 0:
						mFollowBtn.setOnClickListener(new RequestedOnClickListener());
						mFollowText.setOnClickListener(new RequestedOnClickListener());
						
						mFollowUnfollowButton.setText(getString(R.string.requested_text));
						mFollowUnfollowButton.setColorOn(false);
						mFollowUnfollowButton.setOnClickListener(new RequestedOnClickListener());
						break;
					// Any other status: not following, so the controls send a follow request.
					default:
						mFollowBtn.setIconDrawable(mAddIcon);
						mFollowBtn.setOnClickListener(new FollowOnClickListener());
						
						mFollowText.setText(getString(R.string.follow_text));
						mFollowText.setOnClickListener(new FollowOnClickListener());
						
						mFollowUnfollowButton.setText(getString(R.string.follow_text));
						mFollowUnfollowButton.setColorOn(false);
						mFollowUnfollowButton.setOnClickListener(new FollowOnClickListener());
						break;
					}
					mApproveButton.setVisibility(View.GONE);
					mIgnoreButton.setVisibility(View.GONE);
				}
			}
		}
		
		// Runs in both view modes, so the menu follows every footer update.
		if (isMyProfile()) {
			setMenuVisibility(true);
		} else {
			setMenuVisibility(false);
		}
	
	}
	
	public String getMyAccountId() { 
		return mMyAccountId;
	}
	
	public String getTargetAccountId() {
		return mTargetAccountId;
	}
	
	/**
	 * True only when my id is known and equals the target id; until LoadProfileDataAsyncTask has
	 * set my id, every profile counts as someone else's.
	 */
	public boolean isMyProfile() {
		boolean result = false;
		if (!TextUtils.isEmpty(mMyAccountId)) {
			result = mMyAccountId.equals(mTargetAccountId);
		} 
		return result;
	}
	
	public List<FollowItem> getTargetAccountFolloweeList() {
		return mTargetAccountFolloweeList;
	}
	
	public boolean getHasTargetAccountFolloweeListAccessRight() {
		return mHasTargetAccountFolloweeListAccessRight;
	}
	
	public List<FollowItem> getTargetAccountFollowerList() {
		return mTargetAccountFollowerList;
	}
	
	public boolean getHasTargetAccountFollowerListAccessRight() {
		return mHasTargetAccountFollowerListAccessRight;
	}
	
	/**
	 * Returns my status toward accountId from the map, or -1 if absent. The map must already
	 * exist.
	 */
	public int getMyAccountFollowStatus(String accountId) {
		int status = -1;
		
		if (mMyAccountFollowStatusMap.containsKey(accountId)) {
			status = mMyAccountFollowStatusMap.get(accountId);
		}
		
		return status;
	}

	public int getTargetAccountFollowMyAccountStatus() {
		if(mTargetAccountFolloweeList != null){
			for (FollowItem item : mTargetAccountFolloweeList) {
				if (item.getId().equals(mMyAccountId)) {
					return item.getStatus();
				}
			}
		}
		return -1;
	}
	
	/**
	 * Records a new status toward followeeId only if that account appears in either of the
	 * target's lists. Each list that contains it fires its own change listener, so both pages can
	 * redraw.
	 */
	public void followFollowee(String followeeId, int status) {
		boolean isFolloweeFollowing = false;

		if (mTargetAccountFolloweeList != null) {
			for (FollowItem followeeItem : mTargetAccountFolloweeList) {
				if (followeeItem.getId().equals(followeeId)) {
					isFolloweeFollowing = true;
					break;
				}
			}
		}
		
		boolean isFolloweeFollowed = false;
		
		if (mTargetAccountFollowerList != null) {
			for (FollowItem followerItem : mTargetAccountFollowerList) {
				if (followerItem.getId().equals(followeeId)) {
					isFolloweeFollowed = true;
					break;
				}
			}
		}	
		
		// Accounts in neither list are left out of the map; no page shows them.
		if (isFolloweeFollowing || isFolloweeFollowed) {
			mMyAccountFollowStatusMap.put(followeeId, status);
		}
		
		if (isFolloweeFollowing) {
			notifyOnFolloweeListChangedListener();
		}
		
		if (isFolloweeFollowed) {
			notifyOnFollowerListChagnedByFolloweeListener();
		}
	}
	
	/**
	 * Like followFollowee, but records -1 for the account and fires the same listeners.
	 */
	public void unfollowFollowee(String followeeId) {
		boolean isFolloweeFollowing = false;
		
		if (mTargetAccountFolloweeList != null) {
			for (FollowItem followeeItem : mTargetAccountFolloweeList) {
				if (followeeItem.getId().equals(followeeId)) {
					isFolloweeFollowing = true;
					break;
				}
			}
		}
		
		boolean isFolloweeFollowed = false;
		
		if (mTargetAccountFollowerList != null) {
			for (FollowItem followerItem : mTargetAccountFollowerList) {
				if (followerItem.getId().equals(followeeId)) {
					isFolloweeFollowed = true;
					break;
				}
			}
		}
		
		if (isFolloweeFollowing || isFolloweeFollowed) {
			mMyAccountFollowStatusMap.put(followeeId, -1);
		}
		
		if (isFolloweeFollowing) {
			notifyOnFolloweeListChangedListener();
		}
		
		if (isFolloweeFollowed) {
			notifyOnFollowerListChagnedByFolloweeListener();
		}
	}
	
	/**
	 * Same steps and result as unfollowFollowee: the status drops to -1 and each list holding the
	 * account is notified.
	 */
	public void cancelFollowFollowee(String followeeId) {
		boolean isFolloweeFollowing = false;
		
		if (mTargetAccountFolloweeList != null) {
			for (FollowItem followeeItem : mTargetAccountFolloweeList) {
				if (followeeItem.getId().equals(followeeId)) {
					isFolloweeFollowing = true;
					break;
				}
			}
		}
		
		boolean isFolloweeFollowed = false;
		
		if (mTargetAccountFollowerList != null) {
			for (FollowItem followerItem : mTargetAccountFollowerList) {
				if (followerItem.getId().equals(followeeId)) {
					isFolloweeFollowed = true;
					break;
				}
			}
		}
		
		if (isFolloweeFollowing || isFolloweeFollowed) {
			mMyAccountFollowStatusMap.put(followeeId, -1);
		}
		
		if (isFolloweeFollowing) {
			notifyOnFolloweeListChangedListener();
		}
		
		if (isFolloweeFollowed) {
			notifyOnFollowerListChagnedByFolloweeListener();
		}
	}
	
	/**
	 * Follow action started from the followers page. If the account is in the follower list but
	 * not the followee list, a copy of its follower entry is appended to the followee list
	 * (creating the list if needed) so the following page shows it.
	 */
	public void followFollower(String followerId, int status) {
		boolean isFolloweeFollowing = false;
		
		if (mTargetAccountFolloweeList != null) {
			for (FollowItem followeeItem : mTargetAccountFolloweeList) {
				if (followeeItem.getId().equals(followerId)) {
					isFolloweeFollowing = true;
					break;
				}
			}
		}
		
		boolean isFolloweeFollowed = false;
		
		if (mTargetAccountFollowerList != null) {
			for (FollowItem followerItem : mTargetAccountFollowerList) {
				if (followerItem.getId().equals(followerId)) {
					isFolloweeFollowed = true;
					
					// After the copy the account counts as present in both lists, so the map
					// update and both notifications below fire.
					if (!isFolloweeFollowing) {
						if (mTargetAccountFolloweeList == null) {
							mTargetAccountFolloweeList = new ArrayList<FollowItem>();
						}
						mTargetAccountFolloweeList.add(new FollowItem(followerItem));
						isFolloweeFollowing = true;
					}
					
					break;
				}
			}
		}
		
		if (isFolloweeFollowing || isFolloweeFollowed) {
			mMyAccountFollowStatusMap.put(followerId, status);
		}
		
		if (isFolloweeFollowed) {
			notifyOnFollowerListChangedListener();
		}
		
		if (isFolloweeFollowing) {
			notifyOnFolloweeListChagnedByFollowerListener();
		}
	}
	
	/**
	 * Unfollow started from the followers page: records -1 and notifies the follower list and, if
	 * present there, the followee list through its by-follower listener.
	 */
	public void unfollowFollower(String followerId) {
		boolean isFolloweeFollowed = false;
		
		if (mTargetAccountFollowerList != null) {
			for (FollowItem followerItem : mTargetAccountFollowerList) {
				if (followerItem.getId().equals(followerId)) {
					isFolloweeFollowed = true;
					break;
				}
			}
		}
		
		boolean isFolloweeFollowing = false;
		
		if (mTargetAccountFolloweeList != null) {
			for (FollowItem followeeItem : mTargetAccountFolloweeList) {
				if (followeeItem.getId().equals(followerId)) {
					isFolloweeFollowing = true;
					break;
				}
			}
		}
		
		if (isFolloweeFollowed || isFolloweeFollowing) {
			mMyAccountFollowStatusMap.put(followerId, -1);
		}
		
		if (isFolloweeFollowed) {
			notifyOnFollowerListChangedListener();
		}
		
		if (isFolloweeFollowing) {
			notifyOnFolloweeListChagnedByFollowerListener();
		}
	}
	
	/**
	 * Same steps and result as unfollowFollower for a withdrawn request.
	 */
	public void cancelFollowFollower(String followerId) {
		boolean isFolloweeFollowed = false;
		
		if (mTargetAccountFollowerList != null) {
			for (FollowItem followerItem : mTargetAccountFollowerList) {
				if (followerItem.getId().equals(followerId)) {
					isFolloweeFollowed = true;
					break;
				}
			}
		}
		
		boolean isFolloweeFollowing = false;
		
		if (mTargetAccountFolloweeList != null) {
			for (FollowItem followeeItem : mTargetAccountFolloweeList) {
				if (followeeItem.getId().equals(followerId)) {
					isFolloweeFollowing = true;
					break;
				}
			}
		}
		
		if (isFolloweeFollowed || isFolloweeFollowing) {
			mMyAccountFollowStatusMap.put(followerId, -1);
		}
		
		if (isFolloweeFollowed) {
			notifyOnFollowerListChangedListener();
		}
		
		if (isFolloweeFollowing) {
			notifyOnFolloweeListChagnedByFollowerListener();
		}
	}

	public void followTargetAccount(int status) {
		if (mTargetAccountFollowerList == null) {
			mTargetAccountFollowerList = new ArrayList<FollowItem>();
		}
		
		// check item exist
		boolean isMyAccountFollowTargetAccount = false;
		
		// The loop has no break; it only sets the flag, so a duplicate entry gives the same
		// result.
		for (FollowItem follower : mTargetAccountFollowerList) {
			if (follower.getId().equals(mMyAccountId)) {
				isMyAccountFollowTargetAccount = true; 
			}
		}
		
		if (!isMyAccountFollowTargetAccount) {
			if (null != mMyAccountProfile) {
				FollowItem myAccountFollower = new FollowItem();
				myAccountFollower.setId(mMyAccountId);
				myAccountFollower.setStatus(status);
				myAccountFollower.setFirstName(mMyAccountProfile.getFirstName());
				myAccountFollower.setLastName(mMyAccountProfile.getLastName());
				// Prefers the thumbnail URL and falls back to the full profile picture when the
				// thumbnail is empty.
				String thumbnailUrl = mMyAccountProfile.getThumbnailUrl();
				if (TextUtils.isEmpty(thumbnailUrl)) {
					thumbnailUrl = mMyAccountProfile.getProfilePicture();
				}
				myAccountFollower.setProfilePicture(thumbnailUrl);
				myAccountFollower.setIsMe(true);
				
				mTargetAccountFollowerList.add(myAccountFollower);
			} else {
				Log.w(TAG, "can not update follower list due to invalid my account profile");
			}
		}
		
		mMyAccountFollowStatusMap.put(mTargetAccountId, status);
		
		notifyOnFollowerListChangedListener();
	}
	
	/**
	 * Marks me as not following the target; my entry stays in the follower list, and the followers
	 * page is notified only if that entry exists.
	 */
	public void unfollowTargetAccount() {
		boolean isMyAccountFollowTargetAccount = false;
		
		if (mTargetAccountFollowerList != null) {
			for (FollowItem follower : mTargetAccountFollowerList) {
				if (follower.getId().equals(mMyAccountId)) {
					isMyAccountFollowTargetAccount = true; 
				}
			}
		}
		
		mMyAccountFollowStatusMap.put(mTargetAccountId, -1);
		
		if (isMyAccountFollowTargetAccount) {
			notifyOnFollowerListChangedListener();
		}
	}
	
	/**
	 * Same effect as unfollowTargetAccount, used when a pending request is withdrawn.
	 */
	public void cancelFollowTargetAccount() {
		boolean isMyAccountFollowTargetAccount = false;
		
		if (mTargetAccountFollowerList != null) {
			for (FollowItem follower : mTargetAccountFollowerList) {
				if (follower.getId().equals(mMyAccountId)) {
					isMyAccountFollowTargetAccount = true; 
				}
			}
		}
		
		mMyAccountFollowStatusMap.put(mTargetAccountId, -1);
		
		if (isMyAccountFollowTargetAccount) {
			notifyOnFollowerListChangedListener();
		}
	}
	
	public void grantTargetAccountRequest() {
		boolean isTargetAccountRequestGranted = false;
		
		if (mTargetAccountFolloweeList != null) {
			for (FollowItem followee : mTargetAccountFolloweeList) {
				if (followee.getId().equals(mMyAccountId)) {
					followee.setStatus(1);
					
					isTargetAccountRequestGranted = true;					
					
					if (mActivity != null) {
						Intent result = new Intent();
						result.putExtra("FollowerId", mTargetAccountId);
						result.putExtra("IsGranted", true);
						mActivity.setResult(Activity.RESULT_OK, result);						
					} else {
						Log.w(TAG, "grantTargetAccountRequest, mActivity == null");
					}
					
					break;
				}
			}
		}
		
		if (isTargetAccountRequestGranted) {
			notifyOnFolloweeListChangedListener();
		}
	}
	
	public void ignoreTargetAccountRequest() {
		boolean isTargetAccountRequestIgnored = false;
		
		if (mTargetAccountFolloweeList != null) {
			for (FollowItem followee : mTargetAccountFolloweeList) {
				if (followee.getId().equals(mMyAccountId)) {
					// Removing inside a for-each is only safe because the loop breaks right after;
					// continuing the iteration would throw ConcurrentModificationException.
					mTargetAccountFolloweeList.remove(followee);
					
					isTargetAccountRequestIgnored = true;					
					
					if (mActivity != null) {
						Intent result = new Intent();
						result.putExtra("FollowerId", mTargetAccountId);
						result.putExtra("IsGranted", false);
						mActivity.setResult(Activity.RESULT_OK, result);
					} else {
						Log.w(TAG, "ignoreTargetAccountRequest, mActivity == null");
					}
					
					break;
				}
			}
		}
		
		if (isTargetAccountRequestIgnored) {
			notifyOnFolloweeListChangedListener();
		}
	}

	/**
	 * Applies grant and ignore decisions made elsewhere to my own follower list: granted ids get
	 * status 1 and ignored ids are removed. Ignored on other profiles; one notification covers all
	 * changes.
	 */
	public void grantIgnoreFollowRequest(ArrayList<String> grantIdList, ArrayList<String> ignoreIdList) {
		if (!isMyProfile()) {
			return;
		}
		
		boolean isFolloweeFollowListChanged = false;
		
		if (grantIdList != null && mTargetAccountFollowerList != null) {
			for (String grantId : grantIdList) {
				for (FollowItem follower : mTargetAccountFollowerList) {
					if (grantId.equals(follower.getId())) {
						follower.setStatus(1);
						
						isFolloweeFollowListChanged = true;					
						
						break;
					}
				}
			}
		}
		
		if (ignoreIdList != null && mTargetAccountFollowerList != null) {
			for (String ignoreId : ignoreIdList) {
				for (FollowItem follower : mTargetAccountFollowerList) {
					if (ignoreId.equals(follower.getId())) {
						// As in ignoreTargetAccountRequest, the break right after remove keeps the
						// for-each valid.
						mTargetAccountFollowerList.remove(follower);
						
						isFolloweeFollowListChanged = true;					
						
						break;
					}
				}
			}
		}
		
		if (isFolloweeFollowListChanged) {
			notifyOnFollowerListChangedListener();
		}
	}
	
	/**
	 * Each setter replaces any earlier listener of its kind; pages register here to redraw when a
	 * list changes.
	 */
	public void setOnFolloweeListChangedListener(FolloweeListChangedListener listener) {
		mOnFolloweeListChangedListener = listener;
	}
	
	public void setOnFolloweeListChagnedByFollowerListener(FolloweeListChangedByFollowerListener listener) {
		mOnFolloweeListChagnedByFollowerListener = listener;
	}
	
	public void setOnFollowerListChagnedListener(FollowerListChangedListener listener) {
		mOnFollowerListChagnedListener = listener;
	}
	
	public void setOnFollowerListChagnedByFolloweeListener(FollowerListChangedByFolloweeListener listener) {
		mOnFollowerListChagnedByFolloweeListener = listener;
	}
	
	final void notifyOnFolloweeListChangedListener() {
		if (mOnFolloweeListChangedListener != null) {
			mOnFolloweeListChangedListener.onChanged();
		}
	}
	
	private void notifyOnFolloweeListChagnedByFollowerListener() {
		if (mOnFolloweeListChagnedByFollowerListener != null) {
			mOnFolloweeListChagnedByFollowerListener.onChanged();
		}
	}
	
	final void notifyOnFollowerListChangedListener() {
		if (mOnFollowerListChagnedListener != null) {
			mOnFollowerListChagnedListener.onChanged();
		}
	}
	
	private void notifyOnFollowerListChagnedByFolloweeListener() {
		if (mOnFollowerListChagnedByFolloweeListener != null) {
			mOnFollowerListChagnedByFolloweeListener.onChanged();
		}
	}

	/**
	 * Called when a drag ends. At either bound it only records the state; anywhere between, it
	 * animates to mMax if above mMid or to mMin otherwise. Example with mMin -300 and mMid -150:
	 * release at -100 opens, release at -200 closes.
	 */
	final void finishDrawer() {
		
		if (mPaddingY == mMin) {
			isOpened = false;
		} else if (mPaddingY == mMax) {
			isOpened = true;			
		} else {			
			 //auto open/close drawer
			if (mPaddingY > mMid) {
				mDrawerAnimator = ValueAnimator.ofInt(mPaddingY, mMax);					                 
			} else if (mPaddingY <= mMid) {
				mDrawerAnimator = ValueAnimator.ofInt(mPaddingY, mMin);                                          
			}

			// isOpened is set at animation start from the side being snapped to, so it is already
			// correct while the animation runs.
			isOpened = mPaddingY > mMid;
			mDrawerAnimator.setDuration(180);
			mDrawerAnimator.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Integer value = (Integer) animation.getAnimatedValue();
					// Writing mPaddingY on each frame keeps the next drag starting from where the
					// animation left off.
					mPaddingY = value;
					mContainer.scrollTo(0, value*(-1));
				}
			});

			mDrawerAnimator.start();

		}		
		// Clears the drag anchor so the next gesture starts fresh.
		mPreviousY = 0;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return drawerTouchHandler(event);
	}	
	
	/**
	 * Turns vertical drags into drawer movement. Down clears the anchor, the first move sets it,
	 * and each later move shifts mPaddingY by the raw delta, clamps it and scrolls the container.
	 * Up snaps via finishDrawer. Returns false only for other actions.
	 */
	public boolean drawerTouchHandler(MotionEvent event) {
		boolean result = true;
		
		// While a side menu is open or an animation runs, touches are reported as consumed but
		// move nothing.
		if ((mSlidingMenu != null && mSlidingMenu.isMenuShowing()) 
				|| (mDrawerAnimator != null && mDrawerAnimator.isStarted()) ) {
			return result;
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mPreviousY = 0;	
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Zero marks "no anchor yet", so the first move only records its position.
				// Example: anchor 500, next move at 520 gives mDiffY 20, and mPaddingY grows by 20
				// before clamping.
				if (mPreviousY == 0) {
					mDiffY = 0;
					mPreviousY = (int)event.getRawY();
				} else {			
					mDiffY = (int)event.getRawY() - mPreviousY;
					mPaddingY = mDiffY + mPaddingY; 
					if (mPaddingY > mMax) {
						mPaddingY = mMax;
					} else if (mPaddingY < mMin) {
						mPaddingY = mMin;
					}
					
					// overScroll stays true only when the drawer is pinned at mMax and the finger
					// did not move up.
					if (mDiffY < 0 || mPaddingY != mMax) {
						overScroll = false;
					} else {
						overScroll = true;
					}
					mPreviousY = (int)event.getRawY();
					if (mContainer != null) {
						mContainer.scrollTo(0, mPaddingY*(-1));
					}
				}
		} else if (event.getAction() == MotionEvent.ACTION_UP ) {
			// recover container layout
			finishDrawer();
		} else {
			result = false;
		}
		return result;
	}
	/**
	 * Releases the media cache with the view; onResume and onPause skip it once it is null.
	 */
	@Override
	public void onDestroyView() {
		if (mCacheManager != null) {
			mCacheManager.release();
			mCacheManager = null;
		}
		super.onDestroyView();

	}

	/**
	 * Unregisters the upload receiver, drops the sliding-menu closed listeners and sends the
	 * destroy analytics event.
	 */
	@Override
	public void onDestroy() {
    	unRegisterReceiver();
		
		if(mClosedListenerList!=null)
		{
			mClosedListenerList.clear();
			mClosedListenerList = null;
		}
		BiUtils.sendBiData("session","feed_profile", "onDestroy");
		super.onDestroy();
		
	}

	/**
	 * Returns the host's sliding menu when the host is a SlidingActivity, otherwise null.
	 */
	protected SlidingMenu getSlidingMenu() {
		SlidingMenu slidingMenu = null;
		
		Activity activity = getActivity();
		
		if(activity == null) {
			return slidingMenu;
		}		
			
		if(activity instanceof SlidingActivity) {
			slidingMenu = ((SlidingActivity)activity).getSlidingMenu();
		}
			
		
		return slidingMenu;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if( mPagerAdapter != null ) {
            mPagerAdapter.onSaveInstanceState(outState);
        }
	}

	/**
	 * Avatar change chain: 1000 returns the chosen source, 2000 a gallery pick, 2001 a camera
	 * capture, 3000 a finished crop. Each step starts the next and stops if the fragment is no
	 * longer added.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		
		Log.d(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
		
		switch (requestCode) {
			// The chooser's result carries "pictureSource", which picturePicker turns into a
			// gallery, camera or remove action.
			case 1000:
				mIsSelectProfilePictureShow = false;
				
				if (resultCode == Activity.RESULT_OK) {
					if (!isAdded()) {
						Log.d(TAG, "selectProfilePicture onComplete: current fragment is not added, return.");
						return;
					}
					mPhotoSource= data.getIntExtra("pictureSource", -1);
					picturePicker(mPhotoSource);
				}
				break;
			// Gallery result: the content Uri is queried for its file path, and that file is
			// cropped. No row or no path ends the chain quietly.
			case 2000:
				if (resultCode == Activity.RESULT_OK) {
					if (!isAdded()) {
						Log.d(TAG, "picturePicker from gallery onComplete: current fragment is not resumed, return.");
						return;
					}
					
					if (mActivity == null) {
						Log.w(TAG, "picturePicker from gallery onComplete, mActivity == null");
						return;
					}
					Uri selectedImage = data.getData();
		 			String[] filePathColumn = { MediaStore.Images.Media.DATA };
		 	        Cursor cursor = mActivity.getContentResolver().query(selectedImage,
		 	                filePathColumn, null, null, null);
		 	        if (cursor == null) {
		 	        	Log.w(TAG, "picturePicker from gallery onComplete, cursor == null");
		 	            return;
		 	        }
		 	        String picPath = null;
		 	        if (cursor.moveToFirst()) {
		 	        	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		 	        	picPath = cursor.getString(columnIndex);
		 	        }
		 	        cursor.close();
		 	        if (picPath != null) {
		 	        	performCrop(Uri.fromFile(new File(picPath)));
		 	        }
				}
				break;
			// Camera result: the capture file named in the capture intent is preferred; if it is
			// missing, any Uri returned in the data intent is cropped instead.
			case 2001:
				if (resultCode == Activity.RESULT_OK) {
					if (!isAdded()) {
						Log.d(TAG, "picturePicker from camera onComplete: current fragment is not added, return.");
						return;
					}
					
					File captureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
							mTempCaptureFileName);
					if (captureFile.exists()) {
						performCrop(Uri.fromFile(captureFile));
					} else if (data != null && data.getData() != null) {
						performCrop(data.getData());
					}
				}
				break;
			// Crop result: the cropped file is decoded off the main thread and then shown and
			// uploaded.
			case 3000:
				if (resultCode == Activity.RESULT_OK) {
					if (!isAdded()) {
						Log.d(TAG, "performCrop onComplete: current fragment is not added, return.");
						return;
					}

					new DecodeCropImage().execute(mTempCropFileName);
				} 
				break;
		}
	}
	
	/**
	 * Decodes the image at uri into a bitmap, returning null on any exception or if the stream
	 * cannot be decoded.
	 */
	final Bitmap decodeUriAsBitmap(Uri uri){
		
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(mActivity.getApplicationContext().getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
        	Log.e(TAG, e.getMessage());
            return null;
        } catch (Exception e) {
        	Log.e(TAG, e.getMessage());
            return null;
        }
        return bitmap;
    }

	/**
	 * Clears the previous crop file, then starts the system crop action on uri asking for a square
	 * output written to the crop file. If a crop activity from the preferred package is installed,
	 * the intent is pinned to it. No handler at all is caught and only printed.
	 */
	private void performCrop(Uri uri) {
		try {
			getTempCropFileName();
			//call the standard crop action intent (the user device may not support it)
			Uri tempUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
								mTempCropFileName)); 

			Intent cropIntent = new Intent("com.android.camera.action.CROP");

			cropIntent.setDataAndType(uri, "image/*");  
			cropIntent.putExtra("crop", true);  
			cropIntent.putExtra("aspectX", 1); 
			cropIntent.putExtra("aspectY", 1);  
			cropIntent.putExtra("outputX", 128);
			cropIntent.putExtra("outPutU", 128);
			// return-data false with an output Uri makes the cropper write the image to the file
			// instead of returning it in the result intent.
			cropIntent.putExtra("return-data", false);
			cropIntent.putExtra("output", tempUri);  
			String cropPackageName = "com.google.android.apps.plus";
			String cropActivity = findIntentActionOwner("com.android.camera.action.CROP", "image/*", cropPackageName);
			if(cropActivity!=null){
				ComponentName cn = new ComponentName(cropPackageName, cropActivity);
				cropIntent.setComponent(cn);
				cropIntent.setPackage(cropPackageName);
			}
			//start the activity - we handle returning in onActivityResult  
			startActivityForResult(cropIntent, 3000);  
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		}  
	}
	
	/**
	 * Returns the class name of the first activity handling action with the given MIME type whose
	 * package name contains owner, or null if none match.
	 */
	private String findIntentActionOwner(String action, String fileType, String owner){
		Intent findStatus = new Intent(action);
		findStatus.setType(fileType);

		List<ResolveInfo> listStatus = mActivity.getPackageManager().queryIntentActivities(findStatus, 0);
		if(!listStatus.isEmpty()) {
			for(ResolveInfo info:listStatus){
				if(info.activityInfo.packageName.contains(owner)){
					return info.activityInfo.name;
				}
			}
		}
		return null;
	
	}
	
	/**
	 * 0 opens the gallery picker, 1 opens the camera writing to the capture file, and 2 resets the
	 * avatar and clears the photo on the server. Other values do nothing.
	 */
	public void picturePicker(int source) {
		switch (source) {
		case 0:
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			if (isAdded()) {
				startActivityForResult(i, 2000);
			}
			break;
		case 1:
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			getTempCropFileName();
			File captureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
					mTempCaptureFileName);
			// Any stale capture is deleted first, so the exists() check in the 2001 handler only
			// finds a file from this capture.
			if (captureFile.exists()) {
				captureFile.delete();
			}
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
			try {
				startActivityForResult(cameraIntent, 2001);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			
			break;
		case 2:
			GalleryBitmapDrawableHelper.setResourceToImageView(mAvatar, R.drawable.ic_avatar_big, null);
			// The default avatar is shown at once; ZeroSettings and the drawer are updated only
			// after the server confirms the removal.
			ServerApi hander = ServerApi.getInstance(mActivity);
			// Remove profile image
			hander.SetProfilePhoto("", "", new ProfileUpdateListener() {
								
								@Override
								public void onError(String error) {

								}
								
								@Override
								public void onServerMessage(int code, String message) {
								}
								
								@Override
								public void onComplete() {
									ZeroSettings mZeroSettings = ZeroSettings.getInstance(mActivity);
									mZeroSettings.setMyProfilePicture("");
		    						if (mActivity instanceof ZeroSlidingActivity) {
		    							((ZeroSlidingActivity) mActivity).updateDrawer();
		    						}
								}
							});
			break;
		}
	}
	
	
	/**
	 * Scales so the shorter side becomes 500 px, never enlarging. Example: 1000x2000 gives factors
	 * 0.5 and 0.25, the larger 0.5 wins, result 500x1000; a 400x300 image gives factors above 1,
	 * clamped to 1, so it stays 400x300.
	 */
	private Bitmap resizePhoto(Bitmap src) {
		float scale = (float) 500 / src.getWidth();
		float scaleHeight = (float) 500 / src.getHeight();

		scale = Math.max(scale, scaleHeight);

		if (scale > 1.0f)
			scale = 1.0f;

		int w = Math.round(scale * src.getWidth());
		int h = Math.round(scale * src.getHeight());

		return Bitmap.createScaledBitmap(src, w, h, true);
	}
	
	/**
	 * Resizes the bitmap and writes it as a quality-100 JPEG to a time-stamped file at the
	 * external storage root. The file goes to the upload service as a single photo MediaItem along
	 * with the picture source. A null bitmap or a file that could not be created stops here.
	 */
	final void uploadPhoto(Bitmap src) {
		Bitmap bitmap = src;
		if (bitmap == null) {
			return;
		}
		
		bitmap = resizePhoto(bitmap);
		
		// The millisecond timestamp gives each upload its own file name.
		final String fileName = "tmp_avatar_"+ System.currentTimeMillis() + ".jpg";
		String path = Environment.getExternalStorageDirectory()+File.separator+ fileName;
		File file = new File(path);
		try {
			file.createNewFile();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		if(file.isFile()==false){
			Log.e(TAG,"tmpfile isn't created");
			return;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		
		FileOutputStream fos = null;
	      try {
	         fos = new FileOutputStream(path);
	         fos.write(byteArray);} 
	      catch (FileNotFoundException e) {
	         e.printStackTrace();}
	      catch (IOException e) {
	         e.printStackTrace();}
	      finally {
	    	  try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	      }
	      // The upload result comes back later as a local broadcast handled by mReceiver.
	      ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
	      mediaItems.add(getMediaItem(path));
	      IntentHelper.launchUploadProfilePhotoService(mActivity, mediaItems, mPhotoSource);
	}
	
	/**
	 * Saves a new profile picture path to settings and refreshes the sliding drawer, only for my
	 * own profile and a non-empty path.
	 */
	void updateProfile(String fullPath)
	{
		if (!isMyProfile() || TextUtils.isEmpty(fullPath)) {
			return;
		}

		// Update profile image
		ZeroSettings mZeroSettings = ZeroSettings.getInstance(mActivity);
		mZeroSettings.setMyProfilePicture(fullPath);
		
		if (mActivity instanceof ZeroSlidingActivity) {
			((ZeroSlidingActivity) mActivity).updateDrawer();
		}
	}
	
	/**
	 * Pushes the new avatar drawable into the sliding drawer, only for my own profile.
	 */
	private void updateProfile(Drawable drawable)
	{
		if(!isMyProfile() || drawable == null) {
			return;
		}

		if (mActivity instanceof ZeroSlidingActivity) {
			((ZeroSlidingActivity) mActivity).updateDrawer(drawable);
		}
	}
	
	/**
	 * Wraps a file path as a MediaItem of type "photo"; a null path leaves the path unset.
	 */
	private MediaItem getMediaItem(String path) {

	    MediaItem mediaItem = new MediaItem();
	    mediaItem.setItemType("photo");

	    if (path != null) {
	    	mediaItem.setPath(path);
	    } else {
	        Log.d(TAG, "path not found " + path);
	    }

	    return mediaItem;
	}
	
	/**
	 * Pager callbacks are delegated to helper classes that receive this fragment.
	 */
	private com.htc.zero.listener.OnPageItemCreatedListener mOnPageItemCreatedListener = new ProfilePageItemCreatedListener(this);
	
	private HtcViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ProfilePageChangeListener(this);
	    
	/**
	 * Listeners for the sliding menu closing; onDestroy clears and drops the list.
	 */
	ArrayList<SlidingMenu.OnClosedListener> mClosedListenerList = new ArrayList<SlidingMenu.OnClosedListener>();

	final String removeHTTPAtFrontURL(String htmlStr) {
		String str = htmlStr;
		if (TextUtils.isEmpty(str) != true) {
			if (str.startsWith("http://")) {
				str = str.substring("http://".length(), str.length());
			} else if (str.startsWith("https://")) {
				str = str.substring("https://".length(), str.length());
			}
		}
		return str;
	}
	
	/**
	 * Rewraps the view's text with a single URL span without underline plus a color span. An
	 * EditText is cleared and appended to so the spans stay in its editable text. A plain TextView
	 * gets the action bar color instead.
	 */
	final void removeUnderlines(View v) {
		if (v instanceof EditText) {
			Spannable s = new SpannableString((((EditText) v).getText()));
			s.setSpan(new URLSpanNoUnderline(s.toString()), 0, s.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			s.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.URLSpanNoUnderline)), 0, s.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			((EditText)v).setText("");
			((EditText)v).append(s);
		} else if(v instanceof TextView) {
			// EditText extends TextView, so this branch sees only non-editable text views.
			Spannable s = new SpannableString((((TextView) v).getText()));
			
			URLSpanNoUnderline noUnder = new URLSpanNoUnderline(s.toString());
				s.setSpan(noUnder, 0, s.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				s.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.action_bar)), 0, s.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			((TextView)v).setText(s);
		}
	}
	
	/**
	 * A URL span drawn without underline; link color and click behavior come from URLSpan.
	 */
	final class URLSpanNoUnderline extends URLSpan {
		URLSpanNoUnderline(String url) {
			super(url);
		}

		/**
		 * The parent sets up link styling first; only the underline is switched off afterwards.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}
	
	/**
	 * Content container scrolled by the drawer logic; negative scroll values pull it down to
	 * reveal the header.
	 */
	ContainerView mContainer;
	/**
	 * Touches from inside the container go to drawerTouchHandler unless the side menu is showing.
	 */
	com.htc.zero.view.DispatchDrawerHandlerListener mDispatchDrawerHandlerListener = new com.htc.zero.view.DispatchDrawerHandlerListener() {
		
		@Override
		public void dispatchDrawerHandler(MotionEvent event) {
			boolean handled = (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) || drawerTouchHandler(event);
		}
	};
	
	/**
	 * Saves the trimmed URL text to the server. Only on success does the read-only URL take the
	 * new text and the editor close; failures and server messages are only logged, leaving edit
	 * mode open.
	 */
	final class SaveOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {			
			String newUrl =  mUrlEditText.getText().toString().trim();

			ServerApi zeroHandler = ServerApi.getInstance(mActivity);
			
			zeroHandler.setProfileURL(newUrl, new ProfileUpdateListener() {
					
					@Override
					public void onError(String error) {
						Log.d(TAG, "update profile failed: " + error);
					}
					
					@Override
					public void onServerMessage(int code, String message) {
						onError(message);
					}
					
					// Restores the read-only view in the same order used when editing began in
					// reverse, then updateFooter returns the footer to follow mode.
					@Override
					public void onComplete() {
						mUrlText.setText(mUrlEditText.getText());
						removeUnderlines(mUrlText);
						mUrlEditText.setVisibility(View.GONE);
						mUrlText.setVisibility(View.VISIBLE);
						updateFooter();
					}
				});
		}
	}
	
	/**
	 * Clears the previous crop file and makes sure the Downloads directory exists, can be written
	 * and can be read before new files go there.
	 */
	private void getTempCropFileName() {
		deleteTempCropFiles();

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);  
		if (!dir.exists()) {
			dir.mkdir();
		}
		if (!dir.canWrite()) {
			dir.setWritable(true);
		}
		if (!dir.canRead()) {
			dir.setReadable(true);
		}
	}
	
	/**
	 * Creates the Downloads directory if missing; otherwise deletes the old crop output so a stale
	 * image cannot be mistaken for a new crop.
	 */
	private void deleteTempCropFiles() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);  
		if (!dir.exists()) {
			dir.mkdir();
		} else { 
			File mTempCropFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
					mTempCropFileName);
			if (mTempCropFile.exists()) {
				mTempCropFile.delete();
			}
		}
	}
	
	/**
	 * Decodes the crop file off the main thread, then on the main thread shows it as the avatar,
	 * uploads it and refreshes the drawer's copy. A failed decode changes nothing.
	 */
	private final class DecodeCropImage extends AsyncTask<String, Void, Bitmap> {
    	@Override
    	protected Bitmap doInBackground(String... params) {
    		Uri uri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
    				params[0]));
    		return decodeUriAsBitmap(uri);
    	}

    	@Override
    	protected void onPostExecute(Bitmap result) {			
    		if (result != null) {
    			mAvatar.setImageBitmap(result);
    			uploadPhoto(result);
    			Drawable newDrawable = mAvatar.getDrawable();
    			updateProfile(newDrawable);
    		}
    	}
	}
	

	/**
	 * Shown while my follow request is pending; tapping only repeats that the request was sent.
	 */
	private final class RequestedOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Toast.makeText(mActivity, R.string.request_sent, Toast.LENGTH_SHORT).show();	
		}
		
	}
	
	/**
	 * Unfollow: on success it marks the target as not followed and redraws the footer; a failure
	 * is logged and nothing changes.
	 */
	private final class FollowingOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			BiUtils.sendBiData("profilebox", "othpro_btn_unfollow");
			FollowTaskHelper.executeUnfollowTask(mMyAccountId, mTargetAccountId, mActivity, new OnFollowTaskCompleteListener() {

				@Override
				public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult result) {
					if (!result.isSuccess()) {
						Log.e(TAG, "unfollow, error: " + result.getStatus());
						return;
					}
					unfollowTargetAccount();
					updateFooter();
				}
			});
		}
		
	}
	
	/**
	 * Follow: the server's result status (1 following or 0 requested) is recorded through
	 * followTargetAccount before the footer redraw.
	 */
	private final class FollowOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			BiUtils.sendBiData("profilebox", "othpro_btn_follow");
			FollowTaskHelper.executeFollowTask(mMyAccountId, mTargetAccountId, mActivity, new OnFollowTaskCompleteListener() {

				@Override
				public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult result) {
					if (!result.isSuccess()) {
						Log.e(TAG, "follow, error: " + result.getStatus());
						return;
					}

					int status = result.getStatus();

					followTargetAccount(status);

					updateFooter();
				}
			});
		}
		
	}

	private final class ApproveOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			FollowTaskHelper.executeGrantRequestTask(mTargetAccountId, mMyAccountId, mActivity, new OnFollowTaskCompleteListener() {

				@Override
				public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult result) {
					if (!result.isSuccess()) {
						Log.e(TAG, "can not grant " + mTargetAccountId + " with follow request");
						return;
					}
					grantTargetAccountRequest();
					updateFooter();
				}
			});
		}
		
	}
	
	/**
	 * Ignore: same id order as approve; on success my entry is removed from the target's followee
	 * list and the footer redrawn.
	 */
	private final class IgnoreOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			FollowTaskHelper.executeIgnoreRequestTask(mTargetAccountId, mMyAccountId, mActivity, new OnFollowTaskCompleteListener() {

				@Override
				public void onComplete(String followerId, String followeeId, FollowTaskHelper.TaskResult result) {
					if (!result.isSuccess()) {
						Log.e(TAG, "can not ignore " + mTargetAccountId + " with follow request");
						return;
					}
					ignoreTargetAccountRequest();
					updateFooter();
				}
			});
		}
		
	}
	
	/**
	 * Listens locally for the broadcast sent when a profile photo upload finishes.
	 */
	private void registerReceiver() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.htc.zero.ACTION_ON_UPLOAD_PROFILE_PHOTO_FINISHED");
		mLocalBroadcastManager.registerReceiver(mReceiver, filter);
	}	
    
	/**
	 * Must pair with registerReceiver; it relies on the manager obtained there.
	 */
	private void unRegisterReceiver() {
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
	}
	
	/**
	 * Reacts only to upload-profile-photo results; it logs the result flag and the returned video
	 * id and changes no state.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if(intent != null) {
				
				int requestType = intent.getIntExtra(AppValues.REQUEST_TYPE, 0);
				
				Log.d(TAG, "receive intent: " + intent);
				Log.d(TAG, "requestType: " + requestType);
				
				if (requestType == AppValues.UPLOAD_PROFILE_PHOTO) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						boolean resultOK = bundle.getBoolean(AppValues.EXTRA_DATA_RESULT_CODE);
						
						Log.d(TAG, "up load photo result code: " + resultOK);
						
						if (resultOK) {
							
							String videoId = bundle.getString(AppValues.EXTRA_VIDEO_ID);
							
							Log.d(TAG, "video id: " + videoId);
						}
					}					
				}
			}
		}
	};
	
}
