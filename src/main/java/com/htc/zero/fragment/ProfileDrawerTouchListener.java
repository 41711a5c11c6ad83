/*
 * Sends every touch on its view to drawerTouchHandler and returns true, so this listener consumes
 * each event it receives.
 */
package com.htc.zero.fragment;

import android.view.MotionEvent;
import android.view.View;

class ProfileDrawerTouchListener implements View.OnTouchListener {
    final ProfileFragment profileFragment;

    ProfileDrawerTouchListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    public boolean onTouch(View v, MotionEvent event) {
        this.profileFragment.drawerTouchHandler(event);
        return true;
    }
}
