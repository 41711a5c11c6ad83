/*
 * Dialog key filter that consumes search, menu, back and key code 128 on key-down or action 128,
 * so the dialog does not act on them.
 */
package com.htc.trimslow.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ExitKeyFilter implements DialogInterface.OnKeyListener {

    final BaseVideoEditorActivity activity;

    ExitKeyFilter(BaseVideoEditorActivity context) {
        activity = context;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == 128) {
            if (keyCode == 128 || keyCode == KeyEvent.KEYCODE_SEARCH
                || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        // Other keys and actions fall through to the dialog's default handling.
        return false;
    }
}
