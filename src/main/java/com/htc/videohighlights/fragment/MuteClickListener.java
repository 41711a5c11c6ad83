/*
 * Toggles the fragment's mute flag and reports MUTE_UNMUTE, but only when content is selected;
 * otherwise the click does nothing.
 */
package com.htc.videohighlights.fragment;

import android.view.View;

class MuteClickListener implements View.OnClickListener {
    private final MainPageFragment fragment;

    MuteClickListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.hasSelectContent()) {
            this.fragment.mMute = !this.fragment.mMute;
            this.fragment.onStateChanged(MainPageFragment.PlayerState.MUTE_UNMUTE);
        }
    }
}
