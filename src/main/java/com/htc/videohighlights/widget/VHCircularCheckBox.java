/*
 * Check box drawn as a toggle. Each constructor first passes its arguments to the superclass, then
 * replaces the button drawables with toggle-on and toggle-off images. Its change listener receives
 * a VHCircularCheckBox through the wrapper's onCheckedChanged3, and null clears the superclass
 * listener.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.zeroediting.R;

public class VHCircularCheckBox extends HtcCheckBox {
	public static interface OnCheckedChangeListener {
		public abstract void onCheckedChanged3(VHCircularCheckBox checkBox, boolean checked);
	}
	
	/**
	 * The cast holds only on a VHCircularCheckBox; attached to another CompoundButton it throws
	 * ClassCastException. A null inner listener turns each callback into a no-op.
	 */
	public static class OnCheckedChangeListenerWrapper implements CompoundButton.OnCheckedChangeListener {
		
		private final OnCheckedChangeListener mOnCheckedChangeListener;
		
		public OnCheckedChangeListenerWrapper(OnCheckedChangeListener listener){
			mOnCheckedChangeListener = listener;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
			if(mOnCheckedChangeListener != null){
				mOnCheckedChangeListener.onCheckedChanged3((VHCircularCheckBox) buttonView, checked);
			}
		}
		
	}

	public VHCircularCheckBox(Context context) {
		super(context);
		// The drawables are set after super returns, so they override any drawables installed by
		// the superclass or by style attributes.
		initToggleDrawables(context);
	}
	
	public VHCircularCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initToggleDrawables(context);
	}
	
	public VHCircularCheckBox(Context context, int defStyle) {
		super(context, defStyle);
		initToggleDrawables(context);
	}
	
	public VHCircularCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initToggleDrawables(context);
	}
	
	/**
	 * Each call installs a new wrapper, replacing any listener set earlier.
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		if(listener == null)
		    super.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) null);
		else
		    super.setOnCheckedChangeListener(new OnCheckedChangeListenerWrapper(listener));
	}
	
	/**
	 * Passes the checked drawable in both of the first two slots, the unchecked one in the fourth,
	 * null in the third and fifth, and false last. What each slot and the flag mean is defined by
	 * the superclass's setButtonDrawables.
	 */
	private void initToggleDrawables(Context context) {
        Drawable checkedDrawable = getResources().getDrawable(R.drawable.zoe_toggle_on_s);
        Drawable uncheckedDrawable = getResources().getDrawable(R.drawable.zoe_toggle_off_s);
        Drawable pressedDrawable = null;
        setButtonDrawables(checkedDrawable, checkedDrawable, pressedDrawable, uncheckedDrawable, pressedDrawable, false);
    }
	
}
