/*
 * Colours the media tab, page index 0, while it is touched. Every event first goes to the drawer
 * handler.
 */
package com.htc.zero.fragment;

import android.view.MotionEvent;
import android.view.View;

class ProfileMediaTabTouchListener
implements View.OnTouchListener {
    final ProfileFragment profileFragment;
    final View bg1;
    final View select1;

    ProfileMediaTabTouchListener(ProfileFragment profileFragment, View view, View view2) {
        this.profileFragment = profileFragment;
        this.bg1 = view;
        this.select1 = view2;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.profileFragment.drawerTouchHandler(motionEvent);
        // ACTION_DOWN (0) and ACTION_MOVE (2) mean the finger is still down; other actions end the
        // press.
        if (motionEvent.getAction() != 0 && motionEvent.getAction() != 2) {
            this.bg1.setBackgroundColor(this.profileFragment.mSkinColor);
            // After release the highlight remains only if page 0 is current.
            if (this.profileFragment.mViewPager.getCurrentItem() == 0) {
                this.select1.setBackgroundColor(this.profileFragment.mPressedColor);
            } else {
                this.select1.setBackgroundColor(this.profileFragment.mSkinColor);
            }
        } else {
            this.bg1.setBackgroundColor(this.profileFragment.mSkinColor);
            this.select1.setBackgroundColor(this.profileFragment.mPressedColor);
        }
        // Not consuming the event keeps the tab's click working.
        return false;
    }
}
