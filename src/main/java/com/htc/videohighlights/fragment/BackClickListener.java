/*
 * Handles the action bar's back/up click on the main page. It logs a BI event, then either closes
 * the activity outright or asks the user whether to quit editing.
 */
package com.htc.videohighlights.fragment;

import android.app.Activity;

import com.htc.videohighlights.fragment.ui.dialog.QuitEditDialog;
import com.htc.videohighlights.widget.HighlightActionBarExt;
import com.htc.zero.bi.BiUtils;

class BackClickListener implements HighlightActionBarExt.BackUpClickListener {
    private final MainPageFragment fragment;

    BackClickListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
        BiUtils.sendBiData("summary", "back");
        // An auto-save event needs no confirmation, so the activity is finished directly. When the
        // fragment has no activity, nothing happens beyond the BI event.
        if (this.fragment.mInput.isAutoSaveEvent()) {
            Activity activity = this.fragment.getActivity();
            if (activity != null) {
                activity.finish();
                return;
            }
            return;
        }
        QuitEditDialog.show(this.fragment.getActivity(), this.fragment.mExitEditDialogPostiveListener, this.fragment.mExitEditDialogNegativeListener, this.fragment.mExitEditDialogCancelListener);
    }
}
