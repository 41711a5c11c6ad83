/*
 * Drives a bottom controller bar for video playback. It binds play, volume and seek bar views
 * under a supplied root, plus a horizontal theme list that swaps places with the full control row,
 * and reports user actions to one ControllerListener as event ids. The constructor looks views up
 * first and configures them second, so getView must run before initView. show and hide slide the
 * root vertically with a 250 ms animator tracked in mCurrentShowAnim, and a finished hide also
 * closes the theme list. Theme list taps go to the listener first; when it returns false and no
 * one-second protect window is open, the controller highlights the pick and hides itself.
 */
package com.htc.zeroediting.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.htc.lib1.cc.widget.PopupBubbleWindow;
import com.htc.videohighlights.widget.VHAdapterView;
import com.htc.videohighlights.widget.VHBouncingListView;
import com.htc.videohighlights.widget.VHIconButton;
import com.htc.videohighlights.widget.VHPopupWindowWrapper;
import com.htc.zeroediting.R;
import com.htc.zeroediting.ZeroParams;
import com.htc.zeroediting.ZeroThemeResource;
import com.htc.zeroediting.util.SystemUtils;
import com.htc.zeroediting.util.ViewUtils;

class VpControllerFull implements IControllerInterface {
    final private String TAG = "VpControllerFull";
    private Activity mActivity = null;
    /**
     * Resources are read through this context: the video highlight context when it can be created,
     * otherwise the activity itself.
     */
    private Context mContext = null;
    ViewGroup mRootView = null;
    private ViewGroup mFooterBar = null;
    private ViewGroup mFullControl = null;
    private VHIconButton mPlayerBtn = null;
    private VHIconButton mVolumeBtn = null;
    VHIconButton mThemeBtn = null;
    private RelativeLayout mNavbarWorkaroundLayout = null;
    /**
     * Pixels taken by an on-screen navigation bar, recomputed by initView and
     * correctControllerSize and applied as the width of mNavbarWorkaroundLayout.
     */
    private int mNavBarSize = 0;
    MyHtcPopupWindowWrapper mThemePopupMenu = null;
    private VHBouncingListView mThemeList = null;
    private SeekbarArea mSeekBarArea = null;
    /**
     * Receives every event this controller raises; each handler checks it for null first, so
     * events raised before setListener are dropped.
     */
    protected ControllerListener mListener = null;
    private int mHeight = 0;

    /**
     * The animation now moving mRootView, either the slide-in or the slide-out; both end listeners
     * reset it to null, and show and hide end it before starting another, so two slides never run
     * together.
     */
    Animator mCurrentShowAnim;
	private View mHBouncingWorkaround;
    
	/**
	 * Only clears the tracking field, because the view already rests at translation 0 when the
	 * slide-in ends.
	 */
	final Animator.AnimatorListener mShowListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			mCurrentShowAnim = null;
		}
	};

	final Animator.AnimatorListener mHideListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
        	// Translation goes back to 0 before the view is set GONE, so the next show starts from
        	// a known offset; after that the hide event goes out and the theme list is closed,
        	// which also brings the full control row back.
        	mRootView.setTranslationY(0);
            mRootView.setVisibility( View.GONE);           

            mCurrentShowAnim = null;
            if(mListener != null){
                mListener.onEvent(ControllerListener.EVENT_ID_HIDE_CONTROLLER, null);
            }
            invokeFunction(ID_THEME_LIST, false);
		}
	};
	
    /**
     * Falls back to the activity as context if the video highlight package can't be found, so
     * resource lookups still work. mListener is still null here, so the seek bar gets a real
     * listener only through a later setListener.
     */
    public VpControllerFull(Activity activity, ViewGroup rootView) {
        mActivity = activity;
        try {
            mContext = ViewUtils.createVideoHighlightContext(activity);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG,"VpControllerFull(): " + e.getMessage());
            e.printStackTrace();
            mContext = activity;
        }
        mRootView = rootView;
        getView();
        initView();
    }

	private void runLayoutWorkaroundForHBouncingListView(ViewGroup container) {
		ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
		if (mHBouncingWorkaround != null) {
			layoutParams.height = mHBouncingWorkaround.getHeight()
					+ (int) mContext.getResources().getDimension(com.htc.zeroediting.R.dimen.spacing);
			container.setLayoutParams(layoutParams);
			mHBouncingWorkaround.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Holds the pending mThemeAction; a new handler replaces it each time a protect window starts.
	 */
	private Handler mThemeSelectHandler;
	// Blocks further theme selection until mThemeAction runs one second later.
	final boolean AddThemeSelectHandler()
	{
	    // Removing the pending runnable restarts the window instead of stacking it: a second call
	    // 0.6 s after the first clears the flag 1 s after the second call, not 0.4 s later.
	    if(mThemeSelectHandler != null)
	    {
	        mThemeSelectHandler.removeCallbacks(mThemeAction);
	        mThemeSelectHandler = null;
	    }
	    inProtectmode = true;
	    // The no-argument Handler binds to the calling thread's Looper, so this must run on a
	    // thread that has one, such as the UI thread; the method returns true in every case.
	    mThemeSelectHandler = new Handler();
	    mThemeSelectHandler.postDelayed(mThemeAction,1000);
	    return true;
	}

    /**
     * Marks one theme as selected both on the rows now on screen and in the adapter, so rows bound
     * later while scrolling show the same choice. Only visible children exist as views: with first
     * visible position 3 and 5 children, theme 5 maps to child 2, while theme 9 falls outside 3 to
     * 7 and is recorded only in the adapter.
     */
    public void setThemeListSelection(int nThemePosition) {
        if (mThemeList != null) {
            int nPosition = mThemeList.getFirstVisiblePosition();
            int nCount  = mThemeList.getChildCount();
            // Setting activated true and then false makes the false change really happen and pass
            // down to every child, clearing any old highlight; setting false alone would do
            // nothing if the list was already inactive.
            mThemeList.setActivated(true);
            mThemeList.setActivated(false);
            if( nThemePosition >= nPosition && nThemePosition <(nPosition+nCount)){
                View view = mThemeList.getChildAt(nThemePosition - nPosition);
                if(view != null) view.setActivated(true);
            }
            HBouncingListViewAdapter adapter = (HBouncingListViewAdapter)mThemeList.getAdapter();
            
            // A null adapter skips this step; notifyDataSetChanged makes the list rebind its rows
            // with the new selected position.
            if (adapter!=null && adapter instanceof HBouncingListViewAdapter){
                adapter.setSelectedPosition(nThemePosition);
                adapter.notifyDataSetChanged();
            }
            Log.d(TAG,"setThemeListSelection tesla: nPosition="+nPosition+", nCount="+nCount+", nThemePosition="+nThemePosition);
        }
    }

    
    /**
     * Has no effect while mThemePopupMenu is null.
     */
    public void setThemeAdapter(ListAdapter adapter) {
        if (mThemePopupMenu!=null)
            mThemePopupMenu.setAdapter(adapter);
    }
    
    /**
     * Only the theme button is handled: performClick runs its click listener as if it were tapped.
     * Nothing happens for other ids or when the button is null.
     */
    public void performButtonClick(int id) {
        switch (id) {
        case ID_BUTTON_THEME:
            if (mThemeBtn!=null)
                mThemeBtn.performClick();
            break;
            
        default:
            break;
        }
    }

    /**
     * Lookups run from two roots. Play, volume, the theme list and the navigation bar spacer are
     * found under vp_container, while the full control row is found under mRootView itself.
     */
    private void getView() {
        mFooterBar = (ViewGroup)mRootView.findViewById(R.id.vp_container);
        mThemeList = (VHBouncingListView) mFooterBar
                .findViewById(com.htc.zeroediting.R.id.theme_list);
        ZeroParams.setAsThemeListItemHeight(mFooterBar,mContext);
        ZeroParams.setAsThemeListItemHeight(mThemeList,mContext);
        mPlayerBtn = (VHIconButton) mFooterBar
                .findViewById(com.htc.zeroediting.R.id.play_btn);
         
        // The seek bar wrapper is built over the footer bar; its listener is set later in initView
        // and again in setListener.
        mSeekBarArea = new SeekbarArea(mActivity, mFooterBar);
        mVolumeBtn = (VHIconButton) mFooterBar
                .findViewById(com.htc.zeroediting.R.id.volume_btn);
        
        mNavbarWorkaroundLayout = (RelativeLayout) mFooterBar.findViewById(com.htc.zeroediting.R.id.nav_bar_workaround);
        
        mFullControl = (ViewGroup) mRootView.findViewById(com.htc.zeroediting.R.id.vp_controller_full);
    }

    private void initView() {
        Drawable drawable  = mContext.getResources().getDrawable(com.htc.zeroediting.R.drawable.common_b_div_land);  
        int nDivWidth = 0;
        if(drawable instanceof LayerDrawable){
            LayerDrawable layer = (LayerDrawable)drawable;
            nDivWidth = layer.getIntrinsicHeight();
        }else if(drawable instanceof ColorDrawable){
            ColorDrawable color = (ColorDrawable)drawable;
            nDivWidth =color.getIntrinsicWidth();
        }
        
        // One width from ZeroParams is shared by the play and volume buttons;
        // correctControllerSize applies it again on each show if a button's width differs.
        int nButtonWidth = ZeroParams.calculateButtonWidth(mActivity);
        if(mThemeList != null)
        {           
        	// The theme list starts hidden; invokeFunction with ID_THEME_LIST shows it in place of
        	// the full control row. Item taps go to mThemeListItemClickListener.
        	HBouncingListViewAdapter adapter = new HBouncingListViewAdapter(mContext, R.layout.vh_theme_item
            		, ZeroThemeResource.getSupportThemeString(), ZeroThemeResource.getSupportThemeCover());
            
            mThemeList.setListStyle(0);
            mThemeList.setAdapter(adapter);
            mThemeList.setOnItemClickListener(mThemeListItemClickListener);
            mThemeList.setVisibility(View.GONE);
            mThemeList.setHorizontalScrollBarEnabled(false);
        }
      
        if(mFullControl!=null && mHeight!=0){
        	ViewGroup.LayoutParams param = mFullControl.getLayoutParams();
        	param.height = mHeight;
        	mFullControl.setLayoutParams(param);
        }

        if (mPlayerBtn != null)
        {   
            mPlayerBtn.setWidth(nButtonWidth);
            mPlayerBtn.setOnClickListener(mOnPlayBtnListener);
            mPlayerBtn.setIconResource(com.htc.zeroediting.R.drawable.icon_btn_play_dark_s);
        }
        if (mVolumeBtn != null) {
            mVolumeBtn.setWidth(nButtonWidth);
            mVolumeBtn.setIconResource(com.htc.zeroediting.R.drawable.icon_btn_speaker_on_dark);
            mVolumeBtn.setOnClickListener(mOnVolumeBtnListener);
        }
        if (mSeekBarArea != null) {
            mSeekBarArea.setListener(mListener);
        }
        if(mNavbarWorkaroundLayout != null){
            // Only without a physical navigation bar does an on-screen bar take display space; the
            // gap between the real display size and the usable size is taken as that space.
            if(!SystemUtils.isPhysicalNavBarAvailable(mActivity)){
                Point p = new Point();
                mActivity.getWindowManager().getDefaultDisplay().getSize(p);
                
                Point real = new Point();
                // getRealSize exists only from API 17; below that both points hold the usable
                // size, so the computed bar size is 0.
                if(Build.VERSION.SDK_INT >= 17){
                    mActivity.getWindowManager().getDefaultDisplay().getRealSize(real);
                }else{
                    mActivity.getWindowManager().getDefaultDisplay().getSize(real);
                }
                
                // In the natural rotation the height difference is used, in any other rotation the
                // width difference; for example, a real 1080x1920 display with 1080x1794 usable
                // gives 126 px.
                if(SystemUtils.getRotation(mActivity) == Surface.ROTATION_0){
                    mNavBarSize = real.y - p.y;
                }else{
                    mNavBarSize = real.x -p.x; 
                }

                // The spacer takes the computed bar size as its width.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mNavbarWorkaroundLayout.getLayoutParams();
                params.width = mNavBarSize;
                mNavbarWorkaroundLayout.setLayoutParams(params);
                mNavbarWorkaroundLayout.setVisibility(View.VISIBLE);
                
                // The theme list is sized to the usable width p.x, which leaves out the navigation
                // bar.
                if(mThemeList != null){
                    ViewGroup.LayoutParams params1 = mThemeList.getLayoutParams();
                    params1.width = p.x;
            	    mThemeList.setLayoutParams(params1);
                    Log.d(TAG,"init theme list layout width = "+p.x);
            	}
            }else{
                // With a physical bar the spacer stays visible but is zero wide, so it takes no
                // room.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mNavbarWorkaroundLayout.getLayoutParams();
                params.width = 0;
                mNavbarWorkaroundLayout.setLayoutParams(params);
                mNavbarWorkaroundLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private View.OnClickListener mOnPlayBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onEvent(ControllerListener.EVENT_ID_CLICK_PLAY, null);
            }
        }
    };

    private View.OnClickListener mOnSlowMotionBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onEvent(ControllerListener.EVENT_ID_CLICK_SLOW_MOTION, null);
            }
        }
    };
    
    private View.OnClickListener mOnVolumeBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onEvent(ControllerListener.EVENT_ID_CLICK_VOLUME_BTN, null);
            }
        }
    };
    

    private View.OnClickListener mOnRemixBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onEvent(ControllerListener.EVENT_ID_CLICK_REMIX_BTN, null);
            }           
        }
    };
    
    private View.OnClickListener mOnEditBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onEvent(ControllerListener.EVENT_ID_CLICK_EDIT_BTN, null);
            }           
        }
    };

    private VHAdapterView.OnItemClickListener mOnThemePopupMenuListener =  new VHAdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(ViewGroup container, View view,int position, long id) {
            if (mListener != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_int", position);
                mListener.onEvent(ControllerListener.EVENT_ID_THEME_ITEM_SELECT,bundle);
                if (mThemePopupMenu != null)
                    mThemePopupMenu.dismiss();
            }
        }
    };
    
    /**
     * The selection event goes out on every tap, even inside the protect window. Only when the
     * listener returns false and no window is open does the controller highlight the pick, start a
     * one-second block and slide away. A second tap 0.5 s later still sends its event but changes
     * neither the highlight nor visibility.
     */
    private VHAdapterView.OnItemClickListener mThemeListItemClickListener = new VHAdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(ViewGroup container, View view, int position, long id) {
            if (mListener != null) {
            	Bundle bundle = new Bundle();
                bundle.putInt("key_int", position);
                if (mListener.onEvent(ControllerListener.EVENT_ID_THEME_ITEM_SELECT, bundle)==false) {
                	if(!inProtectmode)
                	{
                		inProtectmode = true;
                		AddThemeSelectHandler();
                		setThemeListSelection(position);
                		hide();
                	}
                }
            }
        }
    };
    
    /**
     * Set true by a theme pick handled here and by AddThemeSelectHandler; only mThemeAction clears
     * it, one second after the last window started.
     */
    boolean inProtectmode = false;
    Runnable mThemeAction = new Runnable()
    {
        public void run() {
            inProtectmode = false;
        }
    };
    private PopupBubbleWindow.OnDismissListener mOnDismissListener = new PopupBubbleWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (mThemeBtn!=null)
                mThemeBtn.setColorOn(false);
            if (mListener != null) {
                mListener.onEvent(ControllerListener.EVENT_ID_THEME_POPUP_ON_DISMISS, null);
            }
        }
    };
    
    private View.OnTouchListener mPopupTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mListener != null) {
                mListener.onEvent(ControllerListener.EVENT_ID_THEME_POPUP_ON_TOUCH, null);
            }
            return false;
        }
    };
    
    private View.OnClickListener mOnMusicBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onEvent(ControllerListener.EVENT_ID_CLICK_MUSIC_BTN, null);
            }           
        }
    };
       
    /*-*******************************
     *           interface
     *********************************/
    @Override
    public void show() {
    	// Sizes are corrected before the visibility check, so they are refreshed on every call,
    	// even when the bar is already showing.
    	correctControllerSize();
        // Ending a running hide fires mHideListener, which sets the root GONE, so the check below
        // then starts a fresh slide-in; ending a running show leaves the root VISIBLE and nothing
        // restarts.
        if(mCurrentShowAnim!=null){
        	mCurrentShowAnim.end();
        }
        
        if (mRootView != null) {
            if (mRootView.getVisibility() != View.VISIBLE) {
                mRootView.setVisibility(View.VISIBLE);
                // All ready Re range layout. Recovery for android default animation
                mRootView.setTranslationY(0);
                // Starting one full height below and animating to 0 slides the bar up; with a
                // height of 120 px it travels from 120 to 0 over 250 ms, slowing near the end.
                float controllerViewHeight = mRootView.getHeight();
                mRootView.setTranslationY(controllerViewHeight);
                AnimatorSet animation = new AnimatorSet();
                
                animation.play(ObjectAnimator.ofFloat(mRootView, "translationY",
                        0));
                animation.setInterpolator(AnimationUtils.loadInterpolator(mContext,
                        com.htc.zeroediting.R.interpolator.decelerate_cubic));
                animation.setDuration(250);
                animation.addListener(mShowListener);
                mCurrentShowAnim = animation;
                animation.start();
            }
        }
    }

    @Override
    public void hide() {  
    	// Ending a running slide-in first puts the bar at translation 0, so the slide-out begins
    	// from the resting place. A root that is not VISIBLE is left alone, and no hide event is
    	// sent.
    	if(mCurrentShowAnim!=null){
    		mCurrentShowAnim.end();
    	}
    	
        if (mRootView != null) {
            if (mRootView.getVisibility() == View.VISIBLE) {
                // Alpha is forced to 1 so the bar stays opaque while it slides away.
                mRootView.setAlpha(1);
                AnimatorSet animation = new AnimatorSet();
                float controllerViewHeight = mRootView.getHeight();
                  animation.play(ObjectAnimator.ofFloat(mRootView, "translationY", controllerViewHeight));
                animation.setInterpolator(AnimationUtils.loadInterpolator(mContext,
                        com.htc.zeroediting.R.interpolator.vh_accelerate_cubic));
                animation.setDuration(250);
                animation.addListener(mHideListener);
                mCurrentShowAnim = animation;
                animation.start();
            }
        }
    }

    
    /**
     * Hides at once, with no animation, no hide event and no theme list reset; an animation
     * already running is not ended, and its end listener still runs when it finishes.
     */
    public void simpleHide(){
        if(mRootView != null){
            if(mRootView.getVisibility() != View.GONE){
                mRootView.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public boolean isShowing() {
        // Visible counts as showing, so during a slide-out this stays true until the hide
        // animation ends and sets GONE.
        boolean bResult = false;
        if (mRootView != null) {
            if (mRootView.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return bResult;
    }

    @Override
    public void setGrayOut(int id, boolean bGrayOut) {
        switch (id) {            
        case GRAYOUT_PLAY_BUTTON:
            if (mPlayerBtn != null) 
            	mPlayerBtn.setEnabled(bGrayOut);
            break;
        case GRAYOUT_THEME:
            if (mThemeBtn != null) 
            	mThemeBtn.setEnabled(bGrayOut);
            break;
        case GRAYOUT_VOLUME:
            if (mVolumeBtn != null) 
            	mVolumeBtn.setEnabled(bGrayOut);
            break;
        case GRAYOUT_SEEKBAR:
            if (mSeekBarArea != null)
            	mSeekBarArea.setGrayOut(bGrayOut);
            break;
        default:
            break;
        }
    }
    
    
    @Override
    public void setEnable(int id, boolean bDisable) {
        switch (id) {
        case GRAYOUT_PLAY_BUTTON:
            if (mPlayerBtn != null) 
            	mPlayerBtn.setClickable(bDisable);
            break;
        case GRAYOUT_THEME:
            if (mThemeBtn != null) 
            	mThemeBtn.setClickable(bDisable);
            break;
        case GRAYOUT_VOLUME:
            if (mVolumeBtn != null) 
            	mVolumeBtn.setClickable(bDisable);
            break;
        case GRAYOUT_SEEKBAR:
            if (mSeekBarArea != null)
            	mSeekBarArea.setEnabled(bDisable);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean isGrayOut(int id) {
        boolean bResult = false;
        switch (id) {
        case GRAYOUT_PLAY_BUTTON:
            if (mPlayerBtn != null) {
                bResult = mPlayerBtn.isEnabled();
            }
            break;
        case GRAYOUT_THEME:
            if (mThemeBtn != null) {
                bResult = mThemeBtn.isEnabled();
            }
            break;
        case GRAYOUT_VOLUME:
            if (mVolumeBtn != null) {
                bResult = mVolumeBtn.isEnabled();
            }
            break;
        case GRAYOUT_SEEKBAR:
            if (mSeekBarArea != null) {
                bResult = mSeekBarArea.isGrayOut();
            }
            break;
        default:
            break;
        }
        return bResult;
    }
    
    @Override
    public void setListener(ControllerListener listener) {
        mListener = listener;
        if (mSeekBarArea!= null)
            mSeekBarArea.setListener(listener);
    }

    @Override
    public void dismissPopWindows(){
    }
    

    
    @Override
    public void setButtonIcon(int id, int resId) {
        switch (id) {
        case ID_BUTTONN_PLAY:
            if (mPlayerBtn != null){
                mPlayerBtn.setIconResource(resId);
                mPlayerBtn.invalidate();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void setButtonVisibility(int btnId, int visibility) {
        switch(btnId) {
            case ID_BUTTONN_PLAY:
                if (null != mPlayerBtn)
                    mPlayerBtn.setVisibility(visibility);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void setSeekBarParam(int id, int iValue) {
        switch (id) {
        case ID_SEEKBAR_DURATION:
            if (mSeekBarArea != null)
                mSeekBarArea.setMax(iValue);
            break;
        case ID_SEEKBAR_PROGRESS:
            if (mSeekBarArea != null)
            	mSeekBarArea.setProgress(iValue);
            break;
        case ID_SEEKBAR_SECONDARY:
            if (mSeekBarArea != null)
            	mSeekBarArea.setSecondaryProgress(iValue);
            break;
        default:
            break;
        }
    }

    @Override
    public void invokeFunction(int function, boolean args) {
        switch (function) {
        case ID_SLOW_MOTION:
            break;
        case ID_VOLUME_BTN:
        	// GONE rather than INVISIBLE frees the button's space in the layout.
        	if(mVolumeBtn != null){
            mVolumeBtn.setVisibility(args ? View.VISIBLE : View.GONE);
        	}
            break;
        case ID_THEME_LIST:
        	{
	            if(mThemeList !=null && mFooterBar != null)
	            {
	            	mThemeList.setVisibility(args ? View.VISIBLE : View.GONE);
	            	if(args)
	            		mThemeList.requestFocus();
	            	// The full control row is always set opposite to the list, so the footer shows
	            	// one of the two at a time.
	            	mFullControl.setVisibility(!args ? View.VISIBLE : View.GONE);
	            	if(!args){
	            		if (mThemeBtn!=null)
	            			mThemeBtn.setColorOn(false);
                		if ( mListener != null)
	            			mListener.onEvent(3020,null);
	            	}
	            }
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void setSeekBarParamVisibility(int id, int visibility) {
    	switch(id) {
    	case ID_SEEKBAR_DURATION:
    	    if (null != mSeekBarArea)
    	    	mSeekBarArea.setDurationTextVisibility(visibility);
    		break;
    	case ID_SEEKBAR_PROGRESS:
    	    if (null != mSeekBarArea)
    	    	mSeekBarArea.setCurrentTimeTextVisibility(visibility);
    		break;
    	default:
    		break;
    	}
    }

    @Override
    public void setOrientation(int orientation) {
    	invokeFunction(ID_THEME_LIST, false);
    }

    @Override
    public void changeLayout(int orientation) {
    }

	@Override
	public boolean isThemeListShown() {
		if(this.mThemeList != null)
		{
			if(this.mThemeList.getVisibility() == View.VISIBLE)
				return true;
			else
				return false;
		}
		return false;
	}

	@Override
	public void setTheme(int nTheme) {
		setThemeListSelection(nTheme);
	}

	@Override
	public void dismissThemeList() {
		invokeFunction(ID_THEME_LIST, false);
	}
	
	/**
	 * Runs on each show to pick up size changes since construction. Unlike initView, it always
	 * takes the width difference and applies it only when the usable area is wider than tall and
	 * the value has changed; a real 1920x1080 display with 1794x1080 usable makes the spacer 126
	 * px wide.
	 */
	private void correctControllerSize(){
		if(!SystemUtils.isPhysicalNavBarAvailable(mActivity)){
    	    // Any exception in this block is swallowed and leaves the spacer as it was; the button
    	    // widths below are still checked.
    	    try{
        	    Point p = new Point();
                mActivity.getWindowManager().getDefaultDisplay().getSize(p);
                
                Point real = new Point();
                if(Build.VERSION.SDK_INT >= 17){
                    mActivity.getWindowManager().getDefaultDisplay().getRealSize(real);
                }else{
                    mActivity.getWindowManager().getDefaultDisplay().getSize(real);
                }
                
                mNavBarSize = real.x -p.x;
                
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mNavbarWorkaroundLayout.getLayoutParams();
                if(p.x > p.y){
                    if(params.width != mNavBarSize){
                        params.width = mNavBarSize;
                        mNavbarWorkaroundLayout.setLayoutParams(params);
                        mNavbarWorkaroundLayout.setVisibility(View.VISIBLE);
                        Log.d(TAG,"correct vpController width = "+params.width);
                    }
                }
    	    }catch(Exception e){
    	        
    	    } 
        }
		int nButtonWidth = ZeroParams.calculateButtonWidth(mActivity);
		Log.d(TAG,"correct calculateButtonWidth width = "+nButtonWidth);
        // getWidth is the laid-out width and is 0 before the first layout, so in that case the
        // width is always set.
        if(mPlayerBtn != null && mPlayerBtn.getWidth() != nButtonWidth){
            mPlayerBtn.setWidth(nButtonWidth);
        }
        if(mVolumeBtn != null && mVolumeBtn.getWidth() != nButtonWidth){
            mVolumeBtn.setWidth(nButtonWidth);
        }
        if(mThemeBtn != null && mThemeBtn.getWidth() != nButtonWidth){
            mThemeBtn.setWidth(nButtonWidth);
        }
	}
	
	@SuppressWarnings("unused")
    private void correctThemeListSize(){
		if(!SystemUtils.isPhysicalNavBarAvailable(mActivity)){
    	    try{
        	    Point p = new Point();
                mActivity.getWindowManager().getDefaultDisplay().getSize(p);
                
                if(mThemeList != null){
                    ViewGroup.LayoutParams params = mThemeList.getLayoutParams();
                    if(params.width != p.x){
                        params.width = p.x;
                        mThemeList.setLayoutParams(params);
                        Log.d(TAG,"correct theme list layout width = "+p.x);
                    }
                }
    	    }catch(Exception e){
    	        
    	    }
        }
	}
	
	

	/**
	 * Popup wrapper that records whether setAdapter has been called, so hasAdapter tells callers
	 * whether a list adapter was supplied.
	 */
	class MyHtcPopupWindowWrapper extends VHPopupWindowWrapper {
		// Used for android adapter view 
		private boolean mHasAdapter = false;
		
		private MyHtcPopupWindowWrapper() {
			super();
		}
		
		public boolean hasAdapter()
		{
			return mHasAdapter;
		}
		
		public void setAdapter(android.widget.ListAdapter adapter) {
			mHasAdapter = true;
			super.setAdapter(adapter);
		}
		
	}
	
}
