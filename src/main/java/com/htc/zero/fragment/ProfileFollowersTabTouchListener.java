/*
 * Colours the followers tab, page index 2, while it is touched. Every event first goes to the
 * drawer handler.
 */
package com.htc.zero.fragment;

import android.view.MotionEvent;
import android.view.View;

class ProfileFollowersTabTouchListener
implements View.OnTouchListener {
    final ProfileFragment profileFragment;
    final View bg3;
    final View select3;

    ProfileFollowersTabTouchListener(ProfileFragment profileFragment, View view, View view2) {
        this.profileFragment = profileFragment;
        this.bg3 = view;
        this.select3 = view2;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The drawer sees the event before any colour change.
        this.profileFragment.drawerTouchHandler(motionEvent);
        // Action 0 is ACTION_DOWN and action 2 is ACTION_MOVE; any other action, such as UP or
        // CANCEL, ends the press.
        if (motionEvent.getAction() != 0 && motionEvent.getAction() != 2) {
            this.bg3.setBackgroundColor(this.profileFragment.mSkinColor);
            // After release the highlight stays only if the pager is on this tab, index 2.
            if (this.profileFragment.mViewPager.getCurrentItem() == 2) {
                this.select3.setBackgroundColor(this.profileFragment.mPressedColor);
            } else {
                this.select3.setBackgroundColor(this.profileFragment.mSkinColor);
            }
        } else {
            this.bg3.setBackgroundColor(this.profileFragment.mSkinColor);
            this.select3.setBackgroundColor(this.profileFragment.mPressedColor);
        }
        // Returning false lets the tab still receive its click and other handlers.
        return false;
    }
}
