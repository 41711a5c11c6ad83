package com.htc.zero.fragment;

import android.view.MotionEvent;

import com.htc.zero.view.DispatchDrawerHandlerListener;

/**
 * Passes touch events from the drawer view to the owning fragment's drawerTouchHandler.
 */
class ProfileFragment$24
implements DispatchDrawerHandlerListener {
    final ProfileFragment profileFragment;

    ProfileFragment$24(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public void dispatchDrawerHandler(MotionEvent motionEvent) {
        this.profileFragment.drawerTouchHandler(motionEvent);
    }
}
