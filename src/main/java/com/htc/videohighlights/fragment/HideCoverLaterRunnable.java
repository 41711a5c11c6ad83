/*
 * Runnable that makes the fragment's cover view invisible but keeps its layout space; its body
 * matches HideCoverRunnable.
 */
package com.htc.videohighlights.fragment;

import android.view.View;

class HideCoverLaterRunnable implements Runnable {
    private final MainPageFragment fragment;

    HideCoverLaterRunnable(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.mCoverView.setVisibility(View.INVISIBLE);
    }
}
