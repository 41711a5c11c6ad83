/*
 * Runnable that hides the play icon mask with INVISIBLE, keeping its layout space, unlike the GONE
 * used by GonePlayIconRunnable.
 */
package com.htc.videohighlights.fragment;

import android.view.View;

class HidePlayIconRunnable implements Runnable {
    private final MainPageFragment fragment;

    HidePlayIconRunnable(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.mPlayIconMask.setVisibility(View.INVISIBLE);
    }
}
