/*
 * List item subclass that adds no behavior; its four constructors forward context, attributes,
 * default style or a style int unchanged to the superclass.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcListItem;

public class VHListItem extends HtcListItem {

	public VHListItem(Context context) {
		super(context);
	}
	
	public VHListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VHListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public VHListItem(Context context, int style) {
		super(context, style);
	}
	
}
