/*
 * Edit text subclass that adds no behavior; its three constructors forward their arguments
 * unchanged to the superclass.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcEditText;

public class VHEditText extends HtcEditText {

	public VHEditText(Context context) {
		super(context);
	}
	
	public VHEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VHEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
