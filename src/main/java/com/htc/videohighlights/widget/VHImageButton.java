/*
 * Image button subclass that adds no behavior; its five constructors forward to the superclass.
 * Two of them take an image resource id and a discrete flag, and one also passes resColor.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcImageButton;

public class VHImageButton extends HtcImageButton {

	public VHImageButton(Context context) {
		super(context);
	}
	
	public VHImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VHImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public VHImageButton(Context context, int resid, boolean isDiscrete) {
		super(context, resid, isDiscrete);
	}

	public VHImageButton(Context context, int resid, boolean isDiscrete, int resColor) {
		super(context, resid, isDiscrete, resColor);
	}
	
}
