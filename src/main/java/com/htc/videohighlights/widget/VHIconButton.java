/*
 * Icon button subclass that adds no behavior; its five constructors forward to the superclass. Two
 * of them take an icon resource id and a discrete flag, and one also passes resColor.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcIconButton;

public class VHIconButton extends HtcIconButton {

	public VHIconButton(Context context) {
		super(context);
	}
	
	public VHIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VHIconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public VHIconButton(Context context, int resid, boolean isDiscrete) {
		super(context, resid, isDiscrete);
	}

	public VHIconButton(Context context, int resid, boolean isDiscrete, int resColor) {
		super(context, resid, isDiscrete, resColor);
	}
	
}
