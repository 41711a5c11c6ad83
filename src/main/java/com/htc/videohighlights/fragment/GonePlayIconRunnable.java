/*
 * Runnable that removes the play icon mask from layout with GONE, unlike HidePlayIconRunnable,
 * which keeps its space.
 */
package com.htc.videohighlights.fragment;

import android.view.View;

class GonePlayIconRunnable implements Runnable {
    private final MainPageFragment fragment;

    GonePlayIconRunnable(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.mPlayIconMask.setVisibility(View.GONE);
    }
}
