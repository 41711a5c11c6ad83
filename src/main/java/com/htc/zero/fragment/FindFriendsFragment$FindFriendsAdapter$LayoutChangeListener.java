/*
 * After each layout pass of a list row, reads the FindFriendsFragment$ViewHolder stored as the
 * row's tag and passes its follow button, its text view and the row itself to
 * CommonUtils.expandListItemTouchArea. Rows without that tag are ignored.
 */
package com.htc.zero.fragment;

import android.view.View;

import com.htc.zero.utils.CommonUtils;

class FindFriendsFragment$FindFriendsAdapter$LayoutChangeListener implements View.OnLayoutChangeListener {
    final FindFriendsFragment$FindFriendsAdapter adapter;
    FindFriendsFragment$FindFriendsAdapter$LayoutChangeListener(FindFriendsFragment$FindFriendsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        Object tag = v.getTag();
        if (tag instanceof FindFriendsFragment$ViewHolder) {
            FindFriendsFragment$ViewHolder holder = (FindFriendsFragment$ViewHolder) tag;
            CommonUtils.expandListItemTouchArea(holder.actionButton, holder.item2LineText,
                    v);
        }
    }
}
