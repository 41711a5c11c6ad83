/*
 * Runnable that removes the select-content mask with GONE, without resetting the fade-out flag
 * that ClearSelectMaskRunnable clears.
 */
package com.htc.videohighlights.fragment;

import android.view.View;

class HideSelectMaskRunnable implements Runnable {
    private final MainPageFragment fragment;

    HideSelectMaskRunnable(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.mSelectContentMask.setVisibility(View.GONE);
    }
}
