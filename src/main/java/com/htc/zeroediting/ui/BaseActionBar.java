/*
 * Wraps a platform ActionBar in a VHActionBarExt and manages the custom container's contents: a
 * centred title text view, optional right-side items (mTvButton, mBeatsIndicator, mCloseBtn or
 * caller views) and a progress indicator. The constructor runs init, which fetches the container,
 * wires its back-up control to the activity's back press and creates the item views. Later calls
 * add, remove, restyle or toggle those views. Each method checks its view or container for null
 * and silently does nothing when it is absent. show and hide forward to the ActionBar and record
 * the flag that isShowing reports.
 */
package com.htc.zeroediting.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.htc.videohighlights.widget.VHActionBarContainerWrapper;
import com.htc.videohighlights.widget.VHActionBarExt;
import com.htc.videohighlights.widget.VHActionBarItemView;
import com.htc.videohighlights.widget.VHActionBarText;
import com.htc.zeroediting.R;

@SuppressWarnings("deprecation")
public class BaseActionBar {
	protected Context mContext = null;
	
	private VHActionBarItemView mBeatsIndicator = null;
	private VHActionBarItemView mTvButton = null;
	private VHActionBarItemView mCloseBtn = null;
	
	private ActionBar m_ActionBar = null;
	private VHActionBarExt m_ActionBarExt = null;
	private VHActionBarContainerWrapper m_AbContainer = null;
	private VHActionBarText mTitleInfo = null;
	/**
	 * Set only by show() and hide(); changes made to the ActionBar directly are not reflected
	 * here.
	 */
	private Boolean mIsShowing = false;
	
	

	public BaseActionBar(Activity context,ActionBar actionbar) {
		// Assigned before init because the views created there are built from mContext.
		mContext = context;
		init(context,actionbar);
	}
	

public void setListMenuOnTouchListener(OnTouchListener listener){
	if(m_ActionBarExt!=null){
	}
	
}

	protected void init(Activity activity,ActionBar actionbar) {
		// The guard makes setup one-time: once m_ActionBarExt exists, a repeated init call changes
		// nothing.
		if (m_ActionBarExt == null){
			m_ActionBar = actionbar;
			m_ActionBarExt = new VHActionBarExt(activity ,actionbar);
			if(m_ActionBarExt!=null && m_AbContainer==null){

					// With no container, the title view is created but never attached, and every
					// add or toggle method that needs m_AbContainer becomes a no-op.
					m_AbContainer = m_ActionBarExt.getCustomContainerWrapper();
					if(m_AbContainer!=null){
						m_AbContainer.setBackUpEnabled(true);
						m_AbContainer.setBackUpOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Always true via the constructor, whose parameter is an Activity.
								if(mContext instanceof Activity){
									((Activity)mContext).onBackPressed();
								}
							}
						});
					}
			}


			if(mTitleInfo==null){
				mTitleInfo = new VHActionBarText(mContext);
				if(mTitleInfo!=null&&m_AbContainer!=null){
					// Only the primary line is made visible here; the secondary line is left to
					// enableSecondaryText.
					mTitleInfo.setPrimaryVisibility(View.VISIBLE);
					m_AbContainer.addCenterView(mTitleInfo);
				}
			}
			
			// Item views are created but not attached; addTVButton, addBeatsIndicator and
			// addCloseButton place them later.
			mTvButton = new VHActionBarItemView(mContext);
				mTvButton.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
						
					}
				});
			mBeatsIndicator = new VHActionBarItemView(mContext);
			// Display-only item, so it takes neither clicks nor focus.
			mBeatsIndicator.setClickable(false);
			mBeatsIndicator.setFocusable(false);
			mCloseBtn = new VHActionBarItemView(mContext);
			mCloseBtn.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
				}
			});
			// Gives the close button its default icon and makes it VISIBLE.
			setCloseButtonRes(R.drawable.icon_btn_cancel_dark_s);
		}
	
	}
	public void setTitle(int id){
		if(mTitleInfo!=null){
			mTitleInfo.setPrimaryText(id);
		}
	}
	public void setTitle(String ss){
		if(mTitleInfo!=null){
			mTitleInfo.setPrimaryText(ss);
		}
	}
	public void setSecondaryText(int id){
		if(mTitleInfo!=null){
			mTitleInfo.setSecondaryText(id);
		}
	}
	
	public void setSecondaryText(String str){
		if(mTitleInfo!=null){
			mTitleInfo.setSecondaryText(str);
		}
	}
	public void enableSecondaryText(boolean b){
		if(mTitleInfo!=null){
			if(b){
				mTitleInfo.setSecondaryVisibility(View.VISIBLE);
			}else{
				// GONE rather than INVISIBLE, so the hidden secondary line gives up its space.
				mTitleInfo.setSecondaryVisibility(View.GONE);
			}
		}
	}
	public void addView(View v){
		if(v!=null){
			ViewGroup parent = null;
			// A View may have only one parent, and adding one that already has a parent throws, so
			// it is detached first.
			if(v!=null && v.getParent()!=null){
				parent = (ViewGroup)v.getParent();
				if(parent!=null){
					parent.removeView(v);
				}
			}
			
			if(m_AbContainer!=null){
				m_AbContainer.addRightView(v);
			}
		}
	}
	public void removeView(View v){
		Object parent=null;
		if(v!=null){
			parent =v.getParent();
		}
		
		// Only views whose direct parent is the container are removed; a null view or one held
		// elsewhere is ignored.
		if(parent!=null&&parent.equals(m_AbContainer)){
			m_AbContainer.removeView(v);
		}
	}
	public void  addTVButton(){
		// Removing first lets repeated calls move the same view instead of failing on a second
		// parent.
		removeTVButton();
		
		if(m_AbContainer!=null&&mTvButton!=null){
			m_AbContainer.addRightView(mTvButton);		
		}
	}
	public void  removeTVButton(){
		ViewParent pv = null;
		
			if(mTvButton!=null){
				pv = mTvButton.getParent();
			}
			if(pv!=null && pv instanceof ViewGroup){
				((ViewGroup)pv).removeView(mTvButton);
			}
		
	}
	public void setTVButtonRes(int resid){
		if(mTvButton!=null){
			// A resid of zero or less hides the button and keeps its last icon, e.g.
			// setTVButtonRes(0) only sets GONE.
			if(resid >0){
				mTvButton.setIcon(resid);
				mTvButton.setVisibility(View.VISIBLE);
			}else{
				mTvButton.setVisibility(View.GONE);
			}
		}
	}
	public void  addBeatsIndicator(){
		removeBeatsIndicator();
		
		if(m_AbContainer!=null&&mBeatsIndicator!=null){
			m_AbContainer.addRightView(mBeatsIndicator);		
		}
	}
	/**
	 * Detaches from whichever ViewGroup holds it, not only the container.
	 */
	public void  removeBeatsIndicator(){
		ViewParent pv = null;
		
			if(mBeatsIndicator!=null){
				pv = mBeatsIndicator.getParent();
			}
			if(pv!=null && pv instanceof ViewGroup){
				((ViewGroup)pv).removeView(mBeatsIndicator);
			}
		
	}
	public void setBeatsIndicatorRes(int resid){
		if(mBeatsIndicator!=null){
			if(resid >0){
				mBeatsIndicator.setIcon(resid);
				mBeatsIndicator.setVisibility(View.VISIBLE);
			}else{
				mBeatsIndicator.setVisibility(View.GONE);
			}
		}
	}
	public void  addCloseButton(){
		removeCloseButton();
		if(m_AbContainer!=null&&mCloseBtn!=null){
			m_AbContainer.addRightView(mCloseBtn);		
		}
	}
	public void  removeCloseButton(){
		ViewParent pv = null;
			if(mCloseBtn!=null){
				pv = mCloseBtn.getParent();
			}
			if(pv!=null && pv instanceof ViewGroup){
				((ViewGroup)pv).removeView(mCloseBtn);
			}
	}
	public void setCloseButtonRes(int resid){
		if(mCloseBtn!=null){
			if(resid >0){
				mCloseBtn.setIcon(resid);
				mCloseBtn.setVisibility(View.VISIBLE);
			}else{
				mCloseBtn.setVisibility(View.GONE);
			}
		}
	}
	public void show(){
		if(m_ActionBar!=null){
			m_ActionBar.show();
			// The flag changes only when an ActionBar exists; without one, isShowing stays false.
			mIsShowing =true;
		}
	}
	public void hide(){
		if(m_ActionBar!=null){
			m_ActionBar.hide();
			mIsShowing =false;
		}
	}
	public boolean isShowing(){
		return mIsShowing;
	}

	protected void onOutput() {
		
	}
	public void enableHTCLandscape(boolean b){
		if(m_ActionBarExt!=null){
		}
	}
	public void setBackUpEnabled(boolean bEnabled){
		// Lets callers turn off the back-up control that init enabled.
		if(m_AbContainer!=null ){
			m_AbContainer.setBackUpEnabled(bEnabled);
		}
	}
	public void requestFocusOnBackUp(){
		if(m_AbContainer!=null ){
			m_AbContainer.requestFocus();
		}
	}
	public void performClickOnBackUp(){
		if(m_AbContainer!=null ){
			m_AbContainer.performClick();
		}
	}
	public void setTransparentEnabled(boolean bEnabled){
	}
	/**
	 * The loading state is the container's own progress view, toggled between VISIBLE and GONE
	 * rather than inserted as a view.
	 */
	public void addLoadingIndicator(){

		if(m_AbContainer!=null ){
			m_AbContainer.setProgressVisibility(View.VISIBLE);
		}
	}
	public void removeLoadingIndicator(){

		if(m_AbContainer!=null ){
			m_AbContainer.setProgressVisibility(View.GONE);
		}
	}
}
