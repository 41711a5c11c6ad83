package com.htc.zero.activity;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

/**
 * Holder for each item.
 */
public class FolloweeViewHolder {

	/** The image of item. */
	public ImageView itemTileImage;

    /**
	 * The primary and secondary text of the item.
	 */
	public HtcListItem2LineText item2LineText;

    /**
     * Frame around the action button. InviteFriendAdapter.getView builds a new holder for every
     * row it inflates.
     */
    public FrameLayout buttonFrame;

    /**
     * The button to select or unselect a friend.
     */
    public HtcImageButton actionButton;

    /**
     * The status text.
     */
    public TextView statusText;
}
