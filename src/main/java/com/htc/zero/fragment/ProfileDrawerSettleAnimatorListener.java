/*
 * Moves the profile drawer during a settle animation: each frame stores the animated integer in
 * mPaddingY, scrolls mContainer to its negative, and sets isOpened only when the value lands
 * exactly on mMin or mMax.
 */
package com.htc.zero.fragment;

import android.animation.ValueAnimator;

class ProfileDrawerSettleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final ProfileFragment profileFragment;

    ProfileDrawerSettleAnimatorListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        this.profileFragment.mPaddingY = (Integer)animation.getAnimatedValue();
        if(this.profileFragment.mContainer != null) {
            this.profileFragment.mContainer.scrollTo(0, -this.profileFragment.mPaddingY);
        }

        // Values between the ends leave isOpened unchanged, so a settle that stops at neither end
        // keeps the previous state.
        if(this.profileFragment.mPaddingY == this.profileFragment.mMin) {
            this.profileFragment.isOpened = false;
        } else if(this.profileFragment.mPaddingY == this.profileFragment.mMax) {
            this.profileFragment.isOpened = true;
        }

    }
}
