/*
 * Auto-complete text view subclass that adds no behavior; its three constructors pass context,
 * attributes and default style unchanged to the superclass.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;

public class VHAutoCompleteTextView extends HtcAutoCompleteTextView {
	public VHAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	public VHAutoCompleteTextView(Context context, AttributeSet attributes) {
	    super(context, attributes);
	}
	public VHAutoCompleteTextView(Context context) {
	    super(context);
	}
}
