/*
 * Decides which keyboard actions on the URL editor count as confirming the edit. It then triggers
 * the fragment's mIgnoreButton click.
 */
package com.htc.zero.fragment;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

class ProfileUrlEditorActionListener
implements TextView.OnEditorActionListener {
    final ProfileFragment profileFragment;

    ProfileUrlEditorActionListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = true;
        // A null event comes from a soft keyboard action; only NEXT (5) and DONE (6) count.
        if (keyEvent == null) {
            if (!(actionId == 5) && !(actionId == 6)) {
                handled = false;
            }
        } else if (actionId == 0 && keyEvent.getKeyCode() == 66) {
            // consume the key-down, act on the following key event
            if (keyEvent.getAction() == 0) {
                return handled;
            }
        } else {
            // Every other key or action is reported as unhandled and logged.
            handled = false;
        }
        if (handled) {
            this.profileFragment.mIgnoreButton.callOnClick();
            return handled;
        }
        Log.d(ProfileFragment.TAG, "not enter event: actionId: " + actionId + "  event: " + keyEvent);
        return handled;
    }
}
