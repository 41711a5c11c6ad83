/*
 * List separator subclass that adds no behavior; its three constructors forward their arguments
 * unchanged to the superclass.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcListItemSeparator;

public class VHListItemSeparator extends HtcListItemSeparator {

	public VHListItemSeparator(Context context) {
		super(context);
	}
	
	public VHListItemSeparator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VHListItemSeparator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
