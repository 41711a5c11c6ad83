/*
 * Single-line centered-text list item subclass that adds no behavior; its three constructors
 * forward their arguments unchanged to the superclass.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;

public class VHListItem1LineCenteredText extends HtcListItem1LineCenteredText {

	public VHListItem1LineCenteredText(Context context) {
		super(context);
	}
	
	public VHListItem1LineCenteredText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VHListItem1LineCenteredText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
