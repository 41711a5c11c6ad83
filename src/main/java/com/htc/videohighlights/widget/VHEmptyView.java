/*
 * Empty-view subclass that adds no behavior; its three constructors forward their arguments
 * unchanged to the superclass.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcEmptyView;

public class VHEmptyView extends HtcEmptyView {
	
	public VHEmptyView(Context context) {
		super(context);
	}
	
	public VHEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VHEmptyView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
}
