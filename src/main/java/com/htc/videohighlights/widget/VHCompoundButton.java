/*
 * Compound button subclass that adds no behavior; each of its three constructors passes its
 * arguments unchanged to the superclass.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcCompoundButton;

public class VHCompoundButton extends HtcCompoundButton {

	public VHCompoundButton(Context context) {
		super(context);
	}
	
	public VHCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VHCompoundButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
