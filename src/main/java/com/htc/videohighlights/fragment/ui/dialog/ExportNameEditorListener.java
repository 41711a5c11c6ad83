/*
 * Makes the keyboard's Done action press the export-name dialog's OK button, so it goes through
 * the same empty-name check.
 */
package com.htc.videohighlights.fragment.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ExportNameEditorListener implements TextView.OnEditorActionListener {

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_DONE: {
                ExportNameDialog.mExportDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            }

        }
        // Returning false leaves the IME action's default handling in place.
        return false;
    }
}
