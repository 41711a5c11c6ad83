/*
 * Wraps a full-screen video controller so callers can drive it before it exists. The constructor
 * posts the creation of VpControllerFull to the main-thread handler, and mIsPrepared turns true
 * only inside that runnable. Until then, most commands repost themselves every 10 ms and return
 * false or nothing. setOrientation and the query and theme methods near the end are not deferred
 * and act only once mFull is set. Orientation, listener and theme adapter are kept in fields
 * alongside the controller.
 */
package com.htc.zeroediting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.htc.zeroediting.R;
import com.htc.zeroediting.util.ViewUtils;

public class ControllerHelperEx {
    private final String TAG = "ControllerHelperEx";
    
    /**
     * Created inside the posted runnable on the main thread, so it is null right after
     * construction, and it stays null if the view passed in was null.
     */
    IControllerInterface mFull = null;
    
    private ControllerListener mListener = null;
    
    private Context mContext = null;
    
    /**
     * Polled by every deferred method; set true only after mFull exists and has received the theme
     * adapter.
     */
    boolean mIsPrepared = false;
    /**
     * Bound to the main looper, so posted and retried work runs on the UI thread whatever thread
     * the caller is on.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    
    private int mOrientation;
    private int mMiniControlSize = 0;
    
    /**
     * Same values as IControllerInterface.FULL_SCREEN_CONTROLLER and MINI_SCREEN_CONTROLLER.
     */
    public static final int FULL_SCREEN_CONTROLLER = 100;
    public static final int MINI_SCREEN_CONTROLLER = 101;
    
    /**
     * Same values as IControllerInterface.ID_SLOW_MOTION and ID_VOLUME_BTN, so they pass straight
     * through invokeFunction.
     */
    public static final int FUNC_ID_SLOW_MOTION = 1001;
    public static final int FUNC_ID_VOLUME = 1002;
    
    public static final int GRAYOUT_PLAY_BUTTON = 601;
    public static final int GRAYOUT_SEEKBAR = 603;
    public static final int GRAYOUT_VOLUME = 606;
     
    public static final int ID_SEEKBAR_DURATION = 901;
    public static final int ID_SEEKBAR_PROGRESS = 902;
    public static final int ID_SEEKBAR_SECONDARY = 903;
    
    /**
     * Returns before the controller exists; creation happens later on the main thread.
     */
    public ControllerHelperEx(Activity activity, View view, int miniControlSize){
        getView(activity, view, miniControlSize);
    }

    private void getView(final Activity activity, final View view, int miniControlSize) {  
        try {
            // A failure here is only logged; mContext stays null and controller creation still
            // goes ahead.
            mContext = ViewUtils.createVideoHighlightContext(activity);
        } catch (NameNotFoundException e) {
            Log.d(TAG, "getView(): " + e.getMessage());
            e.printStackTrace();
        }
        // Cleared before posting, so every call made until the runnable runs takes the deferred
        // path.
        mIsPrepared = false;
        mMiniControlSize = miniControlSize;
        mUIHandler.post(new Runnable() {
            
            @Override
            public void run() { 
                if(view != null) {
                    mFull = new VpControllerFull(activity, (ViewGroup)view);
                    // The adapter is read at this moment only, so setThemeAdapter must be called
                    // before the main thread runs this runnable for the controller to receive it.
                    mFull.setThemeAdapter(mThemeAdapter);
                    mIsPrepared = true;
                }
            }
        });
    }
    
    ListAdapter mThemeAdapter = null;

    /**
     * While unprepared, this posts a retry of itself after 10 ms and repeats until mIsPrepared is
     * true.
     */
    public void performButtonClick(final int buttonId){
        if(mIsPrepared){
            if(mFull != null){
                 mFull.performButtonClick(buttonId);
            }
        }else{
            mUIHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    performButtonClick(buttonId);
                }
            }, 10);
        }
    }
    
    /**
     * Returns true only if the controller was shown during this call; a deferred call returns
     * false even though the retry later shows it, and the retry's result is dropped.
     */
    public boolean show(){
        boolean ret = false;
        if(mIsPrepared){
            if(mFull != null){
                mFull.show();
                ret = true;
            }
        }else{
            mUIHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    show();
                }
            }, 10);
        }
        return ret;
    }
    
    
    public boolean hide(){
        boolean ret = false;
        if(mIsPrepared){
            if(mFull != null){
                // Popup windows are dismissed before the controller itself is hidden.
                mFull.dismissPopWindows();
                mFull.hide();
                ret = true;
            }
        }else{
            mUIHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    hide();
                }
            }, 10);
        }
        return ret;
    }
    
    /**
     * Unlike hide, this does not dismiss popup windows first.
     */
    public boolean simpleHide(){
        boolean ret = false;
        if(mIsPrepared){
            if(mFull != null){
                mFull.simpleHide();
                ret = true;
            }
        }else{
            mUIHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() { 
                    simpleHide();
                }
            }, 10);
        }
        return ret;
    }
    
    /**
     * Not deferred, unlike the calls above: before preparation this only stores the orientation
     * and does not reach the controller. isShowing, isControllerGrayOut, isThemeListShown,
     * dismissThemeList and setTheme do nothing then, and the queries among them return false.
     */
    public void setOrientation(int ori){
        mOrientation = ori;
        if(mFull != null){
            mFull.setOrientation(ori);
        }
    }
    
    /**
     * Returns the last value given to setOrientation, including one set before preparation; it is
     * 0 if none was set.
     */
    public int getOrientation(){
        return mOrientation;
    }
    
    public boolean isShowing(){
        boolean ret = false;
        if(mFull != null){
            ret = mFull.isShowing();
        }
        return ret;
    }
      
    /**
     * Only stores the adapter; it reaches the controller only through the creation runnable.
     */
    public void setThemeAdapter(ListAdapter adapter) {
        mThemeAdapter = adapter;
    }
    
    /**
     * The listener is stored only once prepared, so mListener stays null while the call is still
     * being retried.
     */
    public void setListener(final ControllerListener listener){
        if(mIsPrepared){
            mListener = listener;
            if(mFull != null){
                mFull.setListener(mListener);
            }
        }else{
            mUIHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() { 
                    setListener(listener);
                }
            }, 10);
        }
    }
    
    /**
     * Shows the pause icon while playing and the play icon while paused, both on the play button
     * id.
     */
    public void setPlayButtonIcon(final boolean isPlaying){
        if(mIsPrepared){
            if(mFull != null){
                if(isPlaying){
                    mFull.setButtonIcon(IControllerInterface.ID_BUTTONN_PLAY, R.drawable.icon_btn_pause_dark_s);  
                }else{
                    mFull.setButtonIcon(IControllerInterface.ID_BUTTONN_PLAY, R.drawable.icon_btn_play_dark_s);  
                }
            }
        }else{
            mUIHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() { 
                    setPlayButtonIcon(isPlaying);
                }
            }, 10);
        }
    }
    
    public void invokeFunction(final int functionId, final boolean isEnable){
        if(mIsPrepared){
            if(mFull != null){
                mFull.invokeFunction(functionId, isEnable);
            }
        }else{
            mUIHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    invokeFunction(functionId, isEnable);
                }
            }, 10);
        }
    }
    
    /**
     * Moves the theme list selection; setTheme instead calls the controller's setTheme and is not
     * deferred.
     */
    public void updateTheme(final int themeId){
        if(mIsPrepared){
            if(mFull != null){
                mFull.setThemeListSelection(themeId);
            }
        }else{
            mUIHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    updateTheme(themeId);
                }
            }, 10);
        }
    }
    
    public void updateSlowMotionState(final boolean isEnable){
    }
    
    /**
     * seekBarParamId is one of the ID_SEEKBAR_ values, for example 902 for progress.
     */
    public void updateSeekBar(final int seekBarParamId, final int value){
        if(mIsPrepared){
            if(mFull != null){
                mFull.setSeekBarParam(seekBarParamId, value);
            }
        }else{
            mUIHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    updateSeekBar(seekBarParamId, value);
                }
            }, 10);
        }
    }
    
    public void setControllerGrayOut(final int grayOutId , final boolean isEnable) {
        if(mIsPrepared){
            if(mFull != null){
                mFull.setGrayOut(grayOutId, isEnable);
            }
        }else{
            mUIHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    setControllerGrayOut(grayOutId, isEnable);
                }
            }, 10);
        }
    }
    
    /**
     * Goes to setEnable, which is separate from the gray-out state that setControllerGrayOut sets.
     */
    public void setControllerEnable(final int controlId, final boolean isEnable){
        if(mIsPrepared){
            if(mFull != null){
                mFull.setEnable(controlId, isEnable);
            }
        }else{
            mUIHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    setControllerEnable(controlId, isEnable);
                }
            }, 10);
        }
    }
    
    public boolean isControllerGrayOut(int grayOutId) {
        boolean ret = false;
        if(mFull != null){
            ret = mFull.isGrayOut(grayOutId);
        }
        return ret;
    }
    
    public boolean isThemeListShown() {
        boolean ret = false;
        if(mFull != null){
            ret = mFull.isThemeListShown();
        }
        return ret;
    }
    
    public void dismissThemeList(){
        if(mFull != null){
            mFull.dismissThemeList();
        }
    }
    
    public void setTheme(int themeId){
        if(mFull != null){
            mFull.setTheme(themeId);
        }
    }
}
