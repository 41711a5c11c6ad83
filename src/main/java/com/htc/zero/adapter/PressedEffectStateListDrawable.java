/*
 * State-list drawable that applies a given colour filter while its state set contains 16842919 and
 * clears the filter otherwise. It then lets StateListDrawable pick the matching child.
 */
package com.htc.zero.adapter;

import android.graphics.ColorFilter;
import android.graphics.drawable.StateListDrawable;

class PressedEffectStateListDrawable extends StateListDrawable {
    final ColorFilter mCF;

    public PressedEffectStateListDrawable(ColorFilter mCF) {
        this.mCF = mCF;
    }

    protected boolean onStateChange(int[] states) {
        boolean pressed = false;
        // Any position in the array counts, and an empty array clears the filter.
        for (int state : states) {
            if (state == 16842919) {
                pressed = true;
            }
        }
        if (pressed) {
            super.setColorFilter(this.mCF);
        } else {
            super.clearColorFilter();
        }
        return super.onStateChange(states);
    }

    public boolean isStateful() {
        return true;
    }
}
