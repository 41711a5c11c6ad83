/*
 * More-menu list row built on VHListItem; its constructor passes a fixed 4 and ignores attrs.
 */
package com.htc.videohighlights.fragment.view;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.videohighlights.widget.VHListItem;

public class MoreMenuListItem extends VHListItem
{

	public MoreMenuListItem(Context context, AttributeSet attrs) {
		super(context, 4);
	}

}
