/*
 * Holds one entry of the preferred-order table: a package-name fragment, the slot it claims among
 * the top share destinations, and whether it may take that slot from an earlier occupant.
 */
package com.htc.zero.activity;

class ShareZeroActivity$PreferItem {
    final ShareZeroActivity activity;

    public String mItemName;

    public int mPosition;

    public ShareZeroActivity$Priority mPriority;

    public ShareZeroActivity$PreferItem(ShareZeroActivity shareZeroActivity, String name, int position, ShareZeroActivity$Priority priority)
    {
        activity = shareZeroActivity;
        mItemName = name;
        mPosition = position;
        mPriority = priority;
    }

}
