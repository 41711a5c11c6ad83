/*
 * Forwards every motion event it receives to the profile fragment's drawer touch handler,
 * unchanged and unfiltered.
 */
package com.htc.zero.fragment;

import android.view.MotionEvent;

import com.htc.zero.view.DispatchDrawerHandlerListener;

class ProfileDrawerDispatchListener
implements DispatchDrawerHandlerListener {
    final ProfileFragment profileFragment;

    ProfileDrawerDispatchListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public void dispatchDrawerHandler(MotionEvent motionEvent) {
        this.profileFragment.drawerTouchHandler(motionEvent);
    }
}
