/*
 * Footer button subclass that adds no behavior; its three constructors forward context, attributes
 * and default style unchanged to the superclass.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcFooterButton;

public class VHFooterButton extends HtcFooterButton {

	public VHFooterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VHFooterButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VHFooterButton(Context context) {
		super(context);
	}
	
}
