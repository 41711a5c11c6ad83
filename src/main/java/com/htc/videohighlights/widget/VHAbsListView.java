/*
 * Abstract AbsListView whose scroll callbacks hand listeners a VHAbsListView. setOnScrollListener
 * wraps the listener in OnScrollListenerWrapper, which casts the view and forwards each call to
 * onScroll2 or onScrollStateChanged2.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public abstract class VHAbsListView extends AbsListView {
	public static interface OnScrollListener {
		public abstract void onScroll2(VHAbsListView lv, int firstVisibleItem, int visibleItemCount, int totalItemCount);
		public abstract void onScrollStateChanged2(VHAbsListView lv, int i);
	}
	
	/**
	 * The cast succeeds when the wrapper is attached to a VHAbsListView, as setOnScrollListener
	 * does; on any other AbsListView it throws ClassCastException.
	 */
	public static class OnScrollListenerWrapper implements AbsListView.OnScrollListener {
		private final OnScrollListener mOnScrollListener;
		public OnScrollListenerWrapper(OnScrollListener listener) {
			mOnScrollListener = listener;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mOnScrollListener.onScroll2((VHAbsListView) view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
			mOnScrollListener.onScrollStateChanged2((VHAbsListView) view, state);
		}
	}
	
	public VHAbsListView(Context context) {
		super(context);
	}

	public VHAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VHAbsListView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	/**
	 * Null clears the platform listener directly, because a wrapper around null would throw on its
	 * first callback.
	 */
	public void setOnScrollListener(OnScrollListener listener){
		if(listener == null)
			super.setOnScrollListener(null);
		else
			super.setOnScrollListener(new OnScrollListenerWrapper(listener));
	}
}
