/*
 * Tile image list item subclass that adds no behavior; its three constructors forward their
 * arguments unchanged to the superclass.
 */
package com.htc.videohighlights.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcListItemTileImage;

public class VHListItemTileImage extends HtcListItemTileImage {

	public VHListItemTileImage(Context context) {
		super(context);
	}
	
	public VHListItemTileImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VHListItemTileImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
