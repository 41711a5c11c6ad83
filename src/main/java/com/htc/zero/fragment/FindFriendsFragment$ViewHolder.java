/*
 * Keeps the views of one list row and its follow-button click listener; the adapter stores it as
 * the row view's tag and reads it back when the row is recycled.
 */
package com.htc.zero.fragment;

import android.widget.ImageView;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

class FindFriendsFragment$ViewHolder {
    public ImageView itemTileImage;
    public HtcListItem2LineText item2LineText;
    public HtcImageButton actionButton;
    public FindFriendsFragment$FollowButtonOnClickListener onClickListener;
}
