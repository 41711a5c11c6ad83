/*
 * Colours the following tab, page index 1, while it is touched. Every event first goes to the
 * drawer handler.
 */
package com.htc.zero.fragment;

import android.view.MotionEvent;
import android.view.View;

class ProfileFollowingTabTouchListener
implements View.OnTouchListener {
    final ProfileFragment profileFragment;
    final View bg2;
    final View select2;

    ProfileFollowingTabTouchListener(ProfileFragment profileFragment, View view, View view2) {
        this.profileFragment = profileFragment;
        this.bg2 = view;
        this.select2 = view2;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.profileFragment.drawerTouchHandler(motionEvent);
        // ACTION_DOWN (0) and ACTION_MOVE (2) show the pressed highlight; every other action
        // restores it by page.
        if (motionEvent.getAction() != 0 && motionEvent.getAction() != 2) {
            this.bg2.setBackgroundColor(this.profileFragment.mSkinColor);
            // Once released, the tab stays highlighted only when page 1 is the current pager item.
            if (this.profileFragment.mViewPager.getCurrentItem() == 1) {
                this.select2.setBackgroundColor(this.profileFragment.mPressedColor);
            } else {
                this.select2.setBackgroundColor(this.profileFragment.mSkinColor);
            }
        } else {
            this.bg2.setBackgroundColor(this.profileFragment.mSkinColor);
            this.select2.setBackgroundColor(this.profileFragment.mPressedColor);
        }
        // False keeps the event flowing, so clicks on the tab still fire.
        return false;
    }
}
