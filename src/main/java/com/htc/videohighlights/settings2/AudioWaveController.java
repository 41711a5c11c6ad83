/*
 * Hosts an AudioWaveView, two draggable ImageIndicator handles and a loading indicator, all found
 * by id after inflation. Handle touches reach onDown, onMove and onUp, which turn handle centers
 * into wave-view positions. The wave view reports range changes and new handle positions back
 * through onRangeChanged and onIndicatorMoved. These events, and near-vertical scrolls, go to the
 * single WaveControllerCallback. resetSource shows the loading indicator, setSource hides it, and
 * only mode 4 shows the handles.
 */
package com.htc.videohighlights.settings2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.htc.zeroediting.R;

class AudioWaveController extends RelativeLayout implements AudioWaveView.RangeChangedListener, ImageIndicator.OnIndicatorMoveListener{
	/**
	 * A handle's left margin holds its left edge, so half this width converts between edge and
	 * center.
	 */
	private int INDICATOR_WIDTH;

	private Context mContext;
	
	private AudioWaveView mAudioView = null;
	private ImageIndicator mLeftIndicator = null;
	private ImageIndicator mRightIndicator = null;
	private LinearLayout mLoadingIndicator = null;
	private GestureDetector mGestureDetector = null;
	private MyGestureListener mGestureListener = null;
	private WaveControllerCallback mWaveControllerCallback;
	private boolean m_bIsAudioCustomedByUser = false;
	private boolean mIsAudioTrimmable = true;
	
    public AudioWaveController(Context context) {
        super(context);
        init(context);
    }

    public AudioWaveController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioWaveController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
	private void init(Context context){
		mContext = context;
    	mGestureListener = new MyGestureListener();
    	mGestureDetector = new GestureDetector(context, mGestureListener);   	
		INDICATOR_WIDTH = mContext.getResources().getDimensionPixelOffset(R.dimen.vsa_listitem_wave_fakeindicator_width);
	}
	
	/**
	 * Wires listeners only when all three children were found, and raises the handles above the
	 * wave view so they are hit first by touches.
	 */
	private void buildAudioWaveController(){
		if( mAudioView != null && mLeftIndicator != null &&
				mRightIndicator != null ){	
			mLeftIndicator.setOnIndicatorMoveListener(this);
			mRightIndicator.setOnIndicatorMoveListener(this);
			mLeftIndicator.bringToFront();
			mRightIndicator.bringToFront();
			mAudioView.setonRangeChangedListener(this);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mAudioView = (AudioWaveView)findViewById(R.id.audioWaveView);
        mLeftIndicator = (ImageIndicator)findViewById(R.id.left_indicator);
        mRightIndicator = (ImageIndicator)findViewById(R.id.right_indicator);
        mLoadingIndicator = (LinearLayout)findViewById(R.id.loading_indicator);
        buildAudioWaveController();
	}
	
	/**
	 * Both branches use the same base height, and a non-trimmable view loses the blank strip
	 * height. The view must already have layout params, because lp.height is written without a
	 * check.
	 */
	private void refreshMode(int nMode) {		
		int height = 0;
		// mode 4: custom audio, indicators shown
		if (nMode == 4 ) {
			if (mRightIndicator != null) { mRightIndicator.setVisibility(View.VISIBLE);}
			if (mLeftIndicator != null) { mLeftIndicator.setVisibility(View.VISIBLE);}
			height = (int)mContext.getResources().getDimension(R.dimen.vsa_listitem_wave_height);
			
		}else{
			if (mRightIndicator != null) { mRightIndicator.setVisibility(View.GONE);}
			if (mLeftIndicator != null) { mLeftIndicator.setVisibility(View.GONE);}
			height = (int)mContext.getResources().getDimension(R.dimen.vsa_listitem_wave_height);
		}
		if( !mIsAudioTrimmable ){
			height -= getResources().getDimensionPixelOffset(R.dimen.vsa_listitem_wave_blank_height);
		}
		setMinimumHeight(height);
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
    	requestLayout();
	}
	
	public void setCustomMode(){
		if (mAudioView != null ) {
			refreshMode(4);
			mAudioView.setCustomMode(4);
		}
	}

	/**
	 * Fills the caller's array through the wave view and returns false when there is no wave view.
	 */
	public boolean getResult(long[] result){
		if( mAudioView != null ){
			return mAudioView.getResult(result);
		}
		return false;
	}
	
	public void resetSource(){
		if( mAudioView != null ){
	    	mAudioView.resetSource();
		}
		if( mLoadingIndicator != null ){
			mLoadingIndicator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The loading indicator is hidden without a null check, so it must have been found at
	 * inflation. The length is narrowed to int here.
	 */
	public void setSource(double[] waveform2, int[] peakpoints, int[] valleypoints, int nValleysIndex, int mode, long audioLength, String filePath){
		if( mAudioView != null ){
	    	mAudioView.setSource(waveform2, peakpoints, valleypoints, nValleysIndex, mode, (int) audioLength, filePath);
		}
		refreshMode(mode);
		mLoadingIndicator.setVisibility(View.GONE);
	}
	
	/* * set range of wave
	 * @param startMs 
	 * @param endMs 
	 */
	public void setRangeByRealTimeMs(long startMs, long endMs){
		if( mAudioView != null ){
			mAudioView.setRangeByRealTimeMs(startMs, endMs);
		}
	}
	
	public void setProgress(int nCurrentPos){
		if( mAudioView != null ){
			mAudioView.setProgress(nCurrentPos);
		}
	}
	
	/**
	 * Returns false, so the detector never consumes events. A scroll counts as vertical only when
	 * its vertical distance is more than twice the horizontal one: 10 px against 4 px passes (10 >
	 * 8).
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		       @Override
		       public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		    	   if( mWaveControllerCallback != null ){
		    		   float absVertical = Math.abs(distanceY);
		    		   float absHorizontal = Math.abs(distanceX);
		    		   if( absVertical > 2*absHorizontal ){
		    			   mWaveControllerCallback.onVerticalScroll((int)e2.getRawY());
		    		   }
		    	   }
		           return false;
		       }
	}

	/**
	 * Parents may not intercept from touch-down until the finger lifts. Every event still reaches
	 * the detector and then normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if( ev.getAction() == ev.ACTION_DOWN ){
			requestDisallowInterceptTouchEvent(true);
		}
		else if( ev.getAction() == ev.ACTION_UP ){
			requestDisallowInterceptTouchEvent(false);
		}
		
		if( mGestureDetector != null ){
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public void setWaveControllerCallback(WaveControllerCallback callback){
		mWaveControllerCallback = callback;
	}

	@Override
	public void onRangeChanged() {
		if( mWaveControllerCallback != null ){
			mWaveControllerCallback.onResultChanged();
		}
	}

	@Override
	public void onIndicatorMoved(int nLeft, int nRight) {
		if( mLeftIndicator != null && mRightIndicator != null ){
			RelativeLayout.LayoutParams lpLeft =
					(RelativeLayout.LayoutParams)mLeftIndicator.getLayoutParams();
			RelativeLayout.LayoutParams lpRight =
					(RelativeLayout.LayoutParams)mRightIndicator.getLayoutParams();
			
			lpLeft.leftMargin = nLeft - INDICATOR_WIDTH/2;
			lpRight.leftMargin = nRight - INDICATOR_WIDTH/2;
			mLeftIndicator.setLayoutParams(lpLeft);
			mRightIndicator.setLayoutParams(lpRight);
			
			post(new Runnable(){
				public void run(){
					requestLayout();
				}
			});
		}
	}

	public boolean isAudioCustomed() {
		return m_bIsAudioCustomedByUser;
	}
	
	public void setM_bIsAudioCustomedByUser(boolean m_bIsAudioCustomedByUser) {
		this.m_bIsAudioCustomedByUser = m_bIsAudioCustomedByUser;
	}

	/**
	 * Reads both centers back from their margins and shifts both by the same offset, whichever
	 * handle moved. With margins 90 and 290, a width of 20 and an offset of 15, the wave view gets
	 * 115 and 315. The customized flag is cleared only through setM_bIsAudioCustomedByUser.
	 */
	@Override
	public void onMove(int nIndicatorID, float fOffsetX) {
		m_bIsAudioCustomedByUser = true;
		
		RelativeLayout.LayoutParams lpLeft =
				(RelativeLayout.LayoutParams)mLeftIndicator.getLayoutParams();
		RelativeLayout.LayoutParams lpRight =
				(RelativeLayout.LayoutParams)mRightIndicator.getLayoutParams();
		int nLeft = lpLeft.leftMargin + INDICATOR_WIDTH/2;
		int nRight = lpRight.leftMargin + INDICATOR_WIDTH/2;
		mAudioView.setIndicator(nLeft+(int)fOffsetX, nRight+(int)fOffsetX, true);
		
		if ( mWaveControllerCallback != null ) {
			mWaveControllerCallback.onIndicatorMoved();
		}
	}
	
	/**
	 * Reports only when the wave view is ready; the flag is true for the handle with the
	 * right_indicator id.
	 */
	@Override
	public void onDown(int nIndicatorID) {
		if ( mWaveControllerCallback != null && mAudioView != null && mAudioView.isReady() ) {
			mWaveControllerCallback.onResultChangeBegin(nIndicatorID==R.id.right_indicator?true:false);
		}
	}
	@Override
	public void onUp(int nIndicatorID) {
		if ( mWaveControllerCallback != null && mAudioView != null && mAudioView.isReady() ) {
			mWaveControllerCallback.onResultChangeComplete(nIndicatorID==R.id.right_indicator?true:false);
		}
	}
	
	public void bossPreferedAlignment(){
		if( mAudioView != null ){
			mAudioView.bossPreferedAlignment();
		}
	}
	
	public interface WaveControllerCallback{
		public void onResultChanged();
		public void onIndicatorMoved();
		public void onResultChangeBegin(boolean bIsRightIndicator);
		public void onResultChangeComplete(boolean bIsRightIndicator);
		public void onVerticalScroll(int rawY);
	}

	/**
	 * Removing the detector stops vertical-scroll reports. The cleared flag shortens the height
	 * only on the next refreshMode, from setCustomMode or setSource. The wave view must exist.
	 */
	public void setupNotTrimmableWaveController(){
		Log.d("AudioWaveController", "setupNotTrimmableWaveController");
		disableDetectorListener();
		
		mIsAudioTrimmable = false;
		mAudioView.setupNotTrimmableWave();
	}
	
	private void disableDetectorListener(){
    	mGestureDetector = null;
    	mGestureListener = null;
	}
}
