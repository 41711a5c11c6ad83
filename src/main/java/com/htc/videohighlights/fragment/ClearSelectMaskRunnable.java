package com.htc.videohighlights.fragment;

class ClearSelectMaskRunnable implements Runnable {
    private final MainPageFragment fragment;

    ClearSelectMaskRunnable(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Unlike HideSelectMaskRunnable, this also ends the fade-out flag.
        this.fragment.mContentMaskInFadeOutAnimation = false;
        this.fragment.mSelectContentMask.setVisibility(8);
    }
}
