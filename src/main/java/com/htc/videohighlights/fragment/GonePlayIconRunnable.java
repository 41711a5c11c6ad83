package com.htc.videohighlights.fragment;

class GonePlayIconRunnable implements Runnable {
    private final MainPageFragment fragment;

    GonePlayIconRunnable(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // 8 = GONE, unlike HidePlayIconRunnable, which keeps the space.
        this.fragment.mPlayIconMask.setVisibility(8);
    }
}
