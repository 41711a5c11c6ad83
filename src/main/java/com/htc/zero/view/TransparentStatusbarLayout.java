/*
 * Keeps a full-screen frame clear of the system bars and of an optional footer. Each inset pass
 * splits the top inset into a status bar part and an action bar part, stores the bar sizes and
 * reapplies margins. adjustLayout rebuilds this view's own margins from the stored sizes and the
 * two inset flags. adjustChildLayoutParameters then reserves room beside the first visible
 * HtcFooter child, or resets the children when there is none. Orientation decides whether the
 * navigation bar and footer take space at the bottom or on the right.
 */
package com.htc.zero.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.zero.R;
import com.htc.zero.utils.TranslucentHelper;

public final class TransparentStatusbarLayout extends FrameLayout {

	public TransparentStatusbarLayout(Context context) {
		super(context);
	}

	public TransparentStatusbarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransparentStatusbarLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Bar sizes in pixels, cached from the last inset pass. They start at 0, so adjustLayout adds
	 * no margin for a bar until fitSystemWindows has run.
	 */
	private int mStatusBarHeight = 0;
	private int mNavigationBarHeight = 0;
	private int mNavigationBarWidth = 0;
	private int mActionBarHeight;
	
	/**
	 * insetActionBar and insetStatusBar are read by adjustLayout. The setters only store them, so
	 * a new value takes effect at the next adjustLayout call.
	 */
	private boolean insetActionBar = true;
	private boolean insetStatusBar = true;
	private boolean insetNavigationBar = false;

	@Override
	protected boolean fitSystemWindows(Rect insets) {
		super.fitSystemWindows(insets);
		Log.e("MyFrameLayout", "insets = " + insets);

		// The top inset covers both bars, so the action bar part is taken off: a top inset of 219
		// with an action bar of 144 leaves a status bar of 75.
		int statusBarHeight = insets.top - getActionBarHeight();
		int navigationBarHeight = insets.bottom;
		int navigationBarWidth = insets.right;

		// A zero or negative result keeps the last status bar height. The navigation bar values
		// below accept 0, so a hidden navigation bar clears its margin.
		if (statusBarHeight > 0 && statusBarHeight != mStatusBarHeight) {
			mStatusBarHeight = statusBarHeight;
		}

		if (navigationBarHeight >= 0 && navigationBarHeight != mNavigationBarHeight) {
			mNavigationBarHeight = navigationBarHeight;
		}
		
		if (navigationBarWidth >= 0 && navigationBarWidth != mNavigationBarWidth) {
			mNavigationBarWidth = navigationBarWidth;
		}
		
		adjustLayout();

		// Returning false leaves the insets unconsumed, so they keep propagating through the view
		// hierarchy.
		return false;
	}

	/**
	 * Reads the styled dimension into mActionBarHeight, but the value it returns comes from
	 * TranslucentHelper.getTranslucentDimension.
	 */
	private int getActionBarHeight() {
		TypedArray ta = getContext().obtainStyledAttributes(R.styleable.Translucent);
		mActionBarHeight = ta.getDimensionPixelSize(0, 0);
		ta.recycle();
		return TranslucentHelper.getTranslucentDimension(getContext());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The return value is dropped; the call only refreshes mActionBarHeight for the new
		// configuration.
		getActionBarHeight();
	}

	public final void setInsetActionBar(boolean inset) {
		insetActionBar = inset;
	}
	
	public final void setInsetStatusBar(boolean inset) {
		insetStatusBar = inset;
	}
	
	public final void setInsetNavigationBar(boolean inset) {
		insetNavigationBar = inset;
	}
	
	
    
    private boolean isHorizontal(){
    	return (getResources() != null && getResources().getConfiguration() != null && Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation);
    }


	public void adjustLayout() {
		// Without existing params a fresh fill-parent set is made. Every margin except the left
		// one is zeroed before anything is added, so repeated calls do not pile up margins.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.FILL_PARENT, ViewGroup.MarginLayoutParams.FILL_PARENT);
		}
		
		lp.width = ViewGroup.MarginLayoutParams.FILL_PARENT;
		lp.height = ViewGroup.MarginLayoutParams.FILL_PARENT;
		lp.topMargin = 0;
		lp.bottomMargin = 0;
		lp.rightMargin = 0;
		
	
		if (insetStatusBar) {
			lp.topMargin += mStatusBarHeight > 0 ? mStatusBarHeight : 0;
		}
		
		// With both flags on, the earlier example gives a top margin of 75 plus 144, that is 219,
		// which is the full top inset.
		if (insetActionBar) {
			lp.topMargin += getActionBarHeight();
		}

		// For horizontal mode, we need set margin for right side, but margin bottom for portrait mode
		if(isHorizontal()){
			lp.rightMargin = mNavigationBarWidth;
		}else{
			lp.bottomMargin = mNavigationBarHeight;			
		}
		
		
		setLayoutParams(lp);
		
		adjustChildLayoutParameters();
		
		requestLayout();
	}
	
	
	private void adjustChildLayoutParameters() {
		// find the first visible HtcFooter child
		int count = getChildCount();
		// Only visible children are searched, and the loop stops at the first footer, so any later
		// footer is laid out like ordinary content.
		HtcFooter htcFooter = null;
		View child;
		for(int i =0; i < count; i++){
			child = getChildAt(i);
			if (child == null || child.getVisibility() == View.GONE ) continue;
			if( child instanceof HtcFooter )
			{
				htcFooter = (HtcFooter)child;
			    break;
			}
		}
		
		if(htcFooter != null){
			
			// Measured with unspecified specs so that its natural width and height can serve as
			// the space reserved for the other children.
			htcFooter.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			
			// place the HtcFooter and keep the other children clear of it
			for(int i =0; i < count; i++){
			    // Unlike the search, this pass covers every child, including GONE ones. A child
			    // whose params are null is skipped.
			    child = getChildAt(i);
			    LayoutParams childLp = (LayoutParams) child.getLayoutParams();

			    if(childLp != null){
			    	if(isHorizontal()){
			    		if(htcFooter == child ) {
			    			childLp.gravity = Gravity.RIGHT;
			    		} else{
			    			childLp.width = FrameLayout.LayoutParams.FILL_PARENT;
				    		childLp.height = FrameLayout.LayoutParams.FILL_PARENT;
			    			childLp.gravity = Gravity.LEFT;
			    			// In landscape the footer sits on the right and the others fill the
			    			// frame short of its width: a footer measured 120 pixels wide gives
			    			// them a 120 pixel right margin.
			    			childLp.rightMargin = htcFooter.getMeasuredWidth();
			    			childLp.bottomMargin = 0;
			    		}
			    	}else{
			    		if(htcFooter == child ) {
			    			childLp.gravity = Gravity.BOTTOM;
			    		} else{
			    			childLp.gravity = Gravity.TOP;
			    			childLp.width = FrameLayout.LayoutParams.FILL_PARENT;
				    		childLp.height = FrameLayout.LayoutParams.FILL_PARENT;
			    			// In portrait the footer sits at the bottom and the others keep its
			    			// measured height free there, with the landscape right margin reset to
			    			// 0.
			    			childLp.bottomMargin = htcFooter.getMeasuredHeight();
			    			childLp.rightMargin = 0;
			    		}
			    	}
			    	child.requestLayout();
			    }
			}
		}else{
			// With no visible footer, every child is reset to fill the frame with zero top, bottom
			// and right margins; gravity is left as it was.
			for(int i =0; i < count; i++){
			    child = getChildAt(i);
			    LayoutParams childLp = (LayoutParams) child.getLayoutParams();
			    
			    if(childLp == null) continue;
			    
			    childLp.width = FrameLayout.LayoutParams.FILL_PARENT;
	    		childLp.height = FrameLayout.LayoutParams.FILL_PARENT;
			    childLp.topMargin = 0;
			    childLp.bottomMargin = 0;
			    childLp.rightMargin = 0;
			}
		}
	}
}
