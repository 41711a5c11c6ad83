/*
 * Passes every touch on the tab host to the drawer handler without consuming it.
 */
package com.htc.zero.fragment;

import android.view.MotionEvent;
import android.view.View;

class ProfileTabHostTouchListener
implements View.OnTouchListener {
    final ProfileFragment profileFragment;

    ProfileTabHostTouchListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.profileFragment.drawerTouchHandler(motionEvent);
        // False leaves the tab host's own touch handling intact.
        return false;
    }
}
