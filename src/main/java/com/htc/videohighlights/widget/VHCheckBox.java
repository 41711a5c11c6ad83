/*
 * Check box whose change listener receives a VHCheckBox rather than a CompoundButton.
 * setOnCheckedChangeListener wraps the listener in OnCheckedChangeListenerWrapper, which casts the
 * button and calls onCheckedChanged2; null clears the superclass listener.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.htc.lib1.cc.widget.HtcCheckBox;

public class VHCheckBox extends HtcCheckBox {
	public static interface OnCheckedChangeListener {
		public abstract void onCheckedChanged2(VHCheckBox checkBox, boolean checked);
	}
	
	/**
	 * The cast holds only when the wrapper sits on a VHCheckBox; on another CompoundButton it
	 * throws ClassCastException. A null inner listener makes each callback a no-op.
	 */
	public static class OnCheckedChangeListenerWrapper implements CompoundButton.OnCheckedChangeListener {
		
		private final OnCheckedChangeListener mOnCheckedChangeListener;
		
		public OnCheckedChangeListenerWrapper(OnCheckedChangeListener listener){
			mOnCheckedChangeListener = listener;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
			if(mOnCheckedChangeListener != null){
				mOnCheckedChangeListener.onCheckedChanged2((VHCheckBox) buttonView, checked);
			}
		}
		
	}

	public VHCheckBox(Context context) {
		super(context);
	}
	
	public VHCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VHCheckBox(Context context, int defStyle) {
		super(context, defStyle);
	}
	
	public VHCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Each call installs a fresh wrapper and replaces whatever listener was set before.
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		if(listener == null)
		    super.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) null);
		else
		    super.setOnCheckedChangeListener(new OnCheckedChangeListenerWrapper(listener));
	}
}
