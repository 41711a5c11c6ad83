/*
 * Moves the profile drawer from a value animator. Each frame stores the animated int as mPaddingY
 * and scrolls mContainer by its negative. It marks the drawer closed when the value equals mMin
 * and open when it equals mMax.
 */
package com.htc.zero.fragment;

import android.animation.ValueAnimator;

class ProfileDrawerOpenAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final ProfileFragment profileFragment;

    ProfileDrawerOpenAnimatorListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        this.profileFragment.mPaddingY = (Integer)animation.getAnimatedValue();
        if(this.profileFragment.mContainer != null) {
            // Scrolling to a negative y shifts the content down; with mPaddingY at 300 the content
            // sits 300 px lower.
            this.profileFragment.mContainer.scrollTo(0, -this.profileFragment.mPaddingY);
        }

        // Values between the two ends leave isOpened as it was, so the flag changes only on an
        // exact mMin or mMax.
        if(this.profileFragment.mPaddingY == this.profileFragment.mMin) {
            this.profileFragment.isOpened = false;
        } else if(this.profileFragment.mPaddingY == this.profileFragment.mMax) {
            this.profileFragment.isOpened = true;
        }

    }
}
