package com.htc.trimslow.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final BaseVideoEditorActivity activity;

    DialogKeyListener(BaseVideoEditorActivity context) {
        activity = context;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // On key down or action 128, search, menu and key 128 are consumed. Back opens the confirm-cancel dialog
        // but returns false, so the dialog still handles it.
        if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == 128) {
            if (keyCode == 128 || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
                return true; // Don't respond others keys.
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                activity.innerShowDialog(BaseVideoEditorActivity.DIALOG_CONFIRM_CANCEL);
            }
        }
        return false;
    }
}
