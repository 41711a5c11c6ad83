/*
 * Caches a row's title view; FindFriendsAdapter stores it as the row view's tag.
 */
package com.htc.zero.fragment;

import com.htc.lib1.cc.widget.HtcListItemSingleText;

class ViewHolder {
    public HtcListItemSingleText title;
}
