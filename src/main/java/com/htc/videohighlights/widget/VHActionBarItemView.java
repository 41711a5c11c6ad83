/*
 * ActionBarItemView subclass that adds no behavior; HighlightActionBarExt builds one as its
 * indicator item.
 */
package com.htc.videohighlights.widget;

import android.content.Context;

import com.htc.lib1.cc.widget.ActionBarItemView;

public class VHActionBarItemView extends ActionBarItemView {

	public VHActionBarItemView(Context context) {
		super(context);
	}

}
