/*
 * Shows the fragment's focus indicator while the listened view has focus, and makes it fully
 * transparent when focus leaves.
 */
package com.htc.videohighlights.fragment;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener {
    private final MainPageFragment fragment;

    FocusChangeListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Alpha is toggled rather than visibility, so the indicator keeps its layout space.
        if (hasFocus) {
            this.fragment.mFocusView.setAlpha(1.0f);
        } else {
            this.fragment.mFocusView.setAlpha(0.0f);
        }
    }
}
