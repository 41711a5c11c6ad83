/*
 * Routes touches on a page to drawerTouchHandler only while the drawer is open. The event is
 * consumed unless overScroll is set; otherwise, as with a closed drawer, the touch is left for the
 * page view.
 */
package com.htc.zero.fragment;

import android.view.MotionEvent;
import android.view.View;

class ProfileDrawerPageTouchListener implements View.OnTouchListener {
    final ProfileFragment profileFragment;

    ProfileDrawerPageTouchListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        if(this.profileFragment.isDrawerOpened()) {
            this.profileFragment.drawerTouchHandler(event);
            // overScroll is read after drawerTouchHandler has run, so it reflects the handling of
            // this event.
            if(!profileFragment.overScroll) {
                consumed = true;
            }
        }

        return consumed;
    }
}
