/*
 * Reacts to the keyboard's Done action by reloading the preview, but only when playback is stopped
 * and the project is valid.
 */
package com.htc.videohighlights.fragment;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    private final MainPageFragment fragment;

    EditorActionListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Log.d(MainPageFragment.LOG_TAG, " actionId : " + actionId + " keyEvent: " + event);
        // Any other action, a playing player or an invalid project leaves the preview untouched.
        if (EditorInfo.IME_ACTION_DONE == actionId && !this.fragment.mPlayer.isPlaying()
                && this.fragment.mPlayer.isProjectValid()) {
            this.fragment.toggleReloadPlayStopState(true, true, false, false, false);
        }
        // Returning false leaves the action unconsumed, so the TextView still applies its default
        // handling.
        return false;
    }
}
