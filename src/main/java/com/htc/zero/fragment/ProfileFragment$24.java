package com.htc.zero.fragment;

import android.view.MotionEvent;

import com.htc.zero.view.DispatchDrawerHandlerListener;

/**
 * Passes touch events from the drawer view to the owning fragment's drawerTouchHandler.
 */
class ProfileFragment$24
implements DispatchDrawerHandlerListener {
    final ProfileFragment this$0;

    ProfileFragment$24(ProfileFragment profileFragment) {
        this.this$0 = profileFragment;
    }

    @Override
    public void dispatchDrawerHandler(MotionEvent motionEvent) {
        this.this$0.drawerTouchHandler(motionEvent);
    }
}
