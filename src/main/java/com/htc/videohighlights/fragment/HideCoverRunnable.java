/*
 * Runnable that hides the fragment's cover view with INVISIBLE, so the view still holds its place
 * in the layout.
 */
package com.htc.videohighlights.fragment;

import android.view.View;

class HideCoverRunnable implements Runnable {
    private final MainPageFragment fragment;

    HideCoverRunnable(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.mCoverView.setVisibility(View.INVISIBLE);
    }
}
