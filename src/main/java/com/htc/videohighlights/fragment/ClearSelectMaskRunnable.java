/*
 * Ends the select-content mask fade-out: it clears the fragment's fade-out flag and removes the
 * mask from layout with GONE.
 */
package com.htc.videohighlights.fragment;

import android.view.View;

class ClearSelectMaskRunnable implements Runnable {
    private final MainPageFragment fragment;

    ClearSelectMaskRunnable(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.mContentMaskInFadeOutAnimation = false;
        this.fragment.mSelectContentMask.setVisibility(View.GONE);
    }
}
