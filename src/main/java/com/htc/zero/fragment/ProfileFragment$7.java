package com.htc.zero.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch feedback for the second tab: select2 shows mPressedColor while pressed or moving (actions
 * 0 and 2).
 */
class ProfileFragment$7
implements View.OnTouchListener {
    final ProfileFragment this$0;
    final View val$bg2;
    final View val$select2;

    ProfileFragment$7(ProfileFragment profileFragment, View view, View view2) {
        this.this$0 = profileFragment;
        this.val$bg2 = view;
        this.val$select2 = view2;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.this$0.drawerTouchHandler(motionEvent);
        // On release or cancel the highlight stays only if page 1 is current.
        if (motionEvent.getAction() != 0 && motionEvent.getAction() != 2) {
            this.val$bg2.setBackgroundColor(this.this$0.mSkinColor);
            if (this.this$0.mViewPager.getCurrentItem() == 1) {
                this.val$select2.setBackgroundColor(this.this$0.mPressedColor);
            } else {
                this.val$select2.setBackgroundColor(this.this$0.mSkinColor);
            }
        } else {
            this.val$bg2.setBackgroundColor(this.this$0.mSkinColor);
            this.val$select2.setBackgroundColor(this.this$0.mPressedColor);
        }
        // Returning false lets the view's own click handling still run.
        return false;
    }
}
